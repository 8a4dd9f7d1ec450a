// Stand-in for a callback type of the terminal's EMV kernel library (libpboc, not on this
// machine): what the kernel hands the SDK at that step.
package com.dorvovan.libpboc.callback;

import java.util.ArrayList;
import java.util.List;

public class AppInfo {
    private final List<CandidateAppInfo> appInfoList;
    private final boolean firstSelect;

    public AppInfo(List<CandidateAppInfo> appInfoList, boolean firstSelect) {
        this.appInfoList = appInfoList;
        this.firstSelect = firstSelect;
    }

    public List<CandidateAppInfo> getAppInfoList() {
        return appInfoList;
    }

    public List<String> getAppNameList() {
        List<String> names = new ArrayList<>();
        for (CandidateAppInfo app : appInfoList) {
            names.add(new String(app.getAppLabel()));
        }
        return names;
    }

    public boolean isFirstSelect() {
        return firstSelect;
    }
}
