/*
 * Replacement for the appusage library, which no registry here serves, over the phone's own
 * UsageStatsManager, AppOpsManager and PackageManager.
 */
package bot.box.appusage.contract;

import bot.box.appusage.model.AppData;

import java.util.List;

public interface UsageContracts {

    /** The screen that fetchFor reports to. */
    interface View {
        void showProgress();

        void hideProgress();

        void getUsageData(List<AppData> usageData, long totalTime, int duration);
    }
}
