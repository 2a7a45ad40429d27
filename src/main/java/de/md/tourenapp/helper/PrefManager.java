package de.md.tourenapp.helper;

import android.content.Context;

import de.md.tourenapp.MyApplication;

/**
 * Remembers whether the app is launched for the first time (onboarding, language from a deep link).
 */
public class PrefManager {

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private final Context context;

    public PrefManager(Context context) {
        this.context = context;
    }

    /**
     * A missing value reads as true, so every launch counts as the first until it is set.
     */
    public boolean isFirstTimeLaunch() {
        return MyApplication.loadBooleanProp(context, IS_FIRST_TIME_LAUNCH);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        MyApplication.saveProp(context, IS_FIRST_TIME_LAUNCH, isFirstTime);
    }
}
