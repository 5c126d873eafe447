package com.renberia.app.module.user.fragment;

/**
 * The login entrance's contract with its host: the agreement texts the entrance (and the consent
 * dialog, LoginAgreementFragment) fetch are handed to the host to show.
 */
public class LoginEntranceFragment {

    /**
     * Each method gets the agreement text already fetched; the host only shows it.
     */
    public interface LoginEntranceHandler {
        void showUserAgreement(String text);

        void showPrivacyPolicy(String text);
    }
}
