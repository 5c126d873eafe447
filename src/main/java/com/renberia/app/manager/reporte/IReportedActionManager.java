package com.renberia.app.manager.reporte;

import android.content.Context;

/**
 * A reporter of the user's key actions ("Activiton", "initial_work_enter", "finish_n_rounds",
 * "success_count") to an attribution service; init runs once before the first action.
 */
public interface IReportedActionManager {

    /**
     * data may be "": finish_n_rounds is sent with an empty string.
     */
    void updateAction(String action, String data);

    void init(Context context);
}
