/*
 * Wraps one private preferences file holding boolean flags for the onboarding screens and for
 * language choice. Each setter writes synchronously through a shared editor. The first-time
 * getters default to true, so a key that was never written reads as a first launch.
 * isLanguageSelected defaults to false.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefrenceManager {
    private static final String PREF_NAME="introSlides";
    private static final String IS_FIRST_TIME_LAUNCH="IsFirstTimeLaunch";
    private static final String IS_FIRST_TIME_LAUNCH_lang="IsFirstTimeLaunchLangScreen";
    private static final String IS_FIRST_TIME_LAUNCH_Privacy="IsFirstTimeLaunchPrivacyScreen";

    int PRIVATE_MODE=Context.MODE_PRIVATE;
    private static final String KEY_PREF_LANGUAGE_SELECTED = "KEY_PREF_LANGUAGE_SELECTED";

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    public SharedPrefrenceManager(Context _context)
    {
        this._context=_context;
        // Every instance opens the same named file, so flags set through one instance are seen by
        // all others.
        pref=_context.getSharedPreferences(PREF_NAME,PRIVATE_MODE);
        // One editor is reused by every setter for the lifetime of this object.
        editor=pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime)
    {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH,isFirstTime);
        // commit writes to disk on the calling thread and blocks until it finishes.
        editor.commit();
    }

    public void setFirstTimeLaunchLangugeScreen(boolean isFirstTime)
    {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH_lang,isFirstTime);
        editor.commit();
    }

    public void setFirstTimeLaunchPolicyScreen(boolean isFirstTime)
    {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH_Privacy,isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch()
    {
        // On a fresh install this returns true until setFirstTimeLaunch(false) is called.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH,true);
    }

    public boolean isFirstTimeLaunchLangScreen()
    {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH_lang,true);
    }

    public boolean isFirstTimeLaunchPrivscyScreen()
    {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH_Privacy,true);
    }
    /**
     * The parameter is stored as the language-selected flag, whatever its name says.
     */
    public void setLanguageSelected(boolean isFirstTime)
    {
        editor.putBoolean(KEY_PREF_LANGUAGE_SELECTED, isFirstTime);
        editor.commit();
    }
    public boolean isLanguageSelected()
    {
        return pref.getBoolean(KEY_PREF_LANGUAGE_SELECTED,false);
    }
}
