package com.renberia.app.manager.reporte;

import android.content.Context;

/**
 * The reporter ReportedActionManager.init sets: hands each action to both attribution services,
 * ByteDance AppLog and Kuaishou Turbo, each of which picks the actions it reports.
 */
public class DefaultReportedActionImpl implements IReportedActionManager {

    private final IReportedActionManager[] reporters = {
            new ByteDanceReportedActionImpl(), new KuaiShouReportedActionImpl()};

    @Override
    public void updateAction(String action, String data) {
        // Each action goes to every reporter in array order. An exception from one skips the rest.
        for (IReportedActionManager reporter : reporters) {
            reporter.updateAction(action, data);
        }
    }

    @Override
    public void init(Context context) {
        // Reporters are initialised in the same order as they receive actions.
        for (IReportedActionManager reporter : reporters) {
            reporter.init(context);
        }
    }
}
