/*
 * Maps the integer stored under the "currentLanguage" preference (0 Simplified Chinese, 1 US
 * English, 2 Thai, 3 Vietnamese) to a Locale or a language code, and pushes that locale into the
 * app's resources. setLocal and updateResources build a Context bound to that locale. The
 * changeAppLanguage pair and setLanguage rewrite the application Context's configuration, and the
 * two-argument changeAppLanguage also saves the choice and restarts BrowserActivity. Every path
 * reads the same preference key through PrefUtils, so the key must be written before the
 * configuration is changed for the new language to last.
 */
package com.garralia.nathan.android_browser.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.garralia.nathan.android_browser.BhApplication;
import com.garralia.nathan.android_browser.activity.BrowserActivity;

import java.util.Locale;

public class LocaleUtil{

    /**
     * 获取当前语言
     *
     * @param context
     * @return
     */
    public static Locale getUserLocale(Context context){
        // -1 marks a language that was never chosen; it and any other unmapped value fall through
        // the switch and keep the Simplified Chinese default set on the next line.
        int selectedLanguage = PrefUtils.getInt("currentLanguage", -1, context);
        Locale mLocale = Locale.SIMPLIFIED_CHINESE;

        switch(selectedLanguage){
            case 0:
                mLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 1:
                mLocale = Locale.US;
                break;
            case 2:
                mLocale = new Locale("th", "TH");
                break;
            case 3:
                mLocale = new Locale("vi", "VN");
                break;
        }

        return mLocale;
    }

    /**
     * Yields a short language code for the stored choice, e.g. 2 gives "th"; unset or unknown
     * values give "zh-cn", matching the fallback in getUserLocale.
     */
    public static String getCurrentLanguageStr(Context context){
        String language;
        int selectedLanguage = PrefUtils.getInt("currentLanguage", -1, context);
        switch(selectedLanguage){
            case 0:
                language = "zh-cn";
                break;
            case 1:
                language = "en";
                break;
            case 2:
                language = "th";
                break;
            case 3:
                language = "vi";
                break;
            default:
                language = "zh-cn";
                break;
        }
        return language;
    }

    /**
     * 设置成功语言的上下文
     *
     * @param context
     * @return
     */
    public static Context setLocal(Context context){
        // 获取保存的上次用户选择的语言
        Locale mLocale = getUserLocale(context); // 根据参数获取语言
        // Callers must use the returned Context, since on API 17+ the context passed in keeps its
        // old locale.
        return updateResources(context, mLocale);
    }

    public static Context updateResources(Context context, Locale locale){
        // Also changes the JVM-wide default locale, so locale-sensitive formatting elsewhere in
        // the process follows the chosen language.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // Copies the current configuration so that only the locale differs in the new one.
        Configuration config = new Configuration(res.getConfiguration());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            config.setLocale(locale);
            // createConfigurationContext yields a new Context with its own Resources; the original
            // context's resources are not touched.
            context = context.createConfigurationContext(config);
        } else{
            config.locale = locale;
            // Before API 17 there is no per-context configuration, so the shared Resources object
            // is updated in place and the same context is returned.
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        return context;
    }

    public static void changeAppLanguage(Context context){
        if(context == null){
            return;
        }
        // Uses the application context so that the change reaches app-wide resources rather than a
        // single activity.
        context = context.getApplicationContext();
        int selectedLanguage = PrefUtils.getInt("currentLanguage", -1, context);
        // Stays null for unmapped values such as -1; needUpdateLocale then returns false and
        // nothing is changed.
        Locale mLocale = null;
        switch(selectedLanguage){
            case 0:
                mLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 1:
                mLocale = Locale.US;
                break;
            case 2:
                mLocale = new Locale("th", "TH");
                break;
            case 3:
                mLocale = new Locale("vi", "VN");
                break;
        }

        if(needUpdateLocale(context, mLocale)){
            updateLocale(context, mLocale);
        }
    }

    public static void changeAppLanguage(Context context, int selectedLanguage){
        if(context == null){
            return;
        }
        context = context.getApplicationContext();
        // The choice is saved first, so getUserLocale and the other readers see it after the
        // restart.
        PrefUtils.putInt("currentLanguage", selectedLanguage,
                BhApplication.getmContext());
        Locale mLocale = Locale.SIMPLIFIED_CHINESE;
        switch(selectedLanguage){
            case 0:
                mLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 1:
                mLocale = Locale.US;
                break;
            case 2:
                mLocale = new Locale("th", "TH");
                break;
            case 3:
                mLocale = new Locale("vi", "VN");
                break;
            default:
                // Unknown indices use the JVM default locale, which is applied only if it differs
                // from the current resource locale.
                mLocale = Locale.getDefault();
                break;
        }

        if(needUpdateLocale(context, mLocale)){
            updateLocale(context, mLocale);
        }
        // Restarts even when the locale already matched, so the activities are rebuilt with the
        // saved language.
        restartApp(context);
    }

    public static void restartApp(Context context){
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed because the context is the application context; CLEAR_TASK drops the
        // existing back stack, so no old activity keeps the previous strings.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取当前的Locale信息
     */
    public static Locale getCurrentLocale(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ // Android 7.0
            // From Android 7.0 a configuration holds a list of locales, and the first entry is the
            // primary one.
            return context.getResources().getConfiguration().getLocales().get(0);
        } else{
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * 更新当前的Locale信息
     */
    public static void updateLocale(Context context, Locale locale){
        if(needUpdateLocale(context, locale)){
            // This is the live configuration object of the resources; it is edited and then passed
            // back to updateConfiguration.
            Configuration resConfig = context.getResources().getConfiguration();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){ // Android 4.4
                resConfig.setLocale(locale);
            } else{
                resConfig.locale = locale;
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            context.getResources().updateConfiguration(resConfig, dm);
        }
    }

    /**
     * 根据当前的Locale判断是否需要更新
     */
    public static boolean needUpdateLocale(Context context, Locale locale){
        // A null locale means there is no mapping and stops the update; otherwise the update runs
        // only when the primary locale differs.
        return locale != null && !getCurrentLocale(context).equals(locale);
    }

    /**
     * 切换语言
     */
    public static void setLanguage(Context context, Configuration newConfig){
        if(context == null){
            return;
        }
        context = context.getApplicationContext();

        int selectedLanguage = PrefUtils.getInt("currentLanguage", -1, context);

        Locale mLocale = null;
        switch(selectedLanguage){
            case 0:
                mLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 1:
                mLocale = Locale.US;
                break;
            case 2:
                mLocale = new Locale("th", "TH");
                break;
            case 3:
                mLocale = new Locale("vi", "VN");
                break;
            default:
                mLocale = Locale.getDefault();
                break;
        }

        if(mLocale != null){
            Locale.setDefault(mLocale);
            // Starts from the configuration passed in and overrides only its locale with the saved
            // choice, so a change of system locale doesn't replace the user's language.
            Configuration config = new Configuration(newConfig);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                config.setLocale(mLocale);
            } else{
                config.locale = mLocale;
            }
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }
}
