/*
 * Picks and applies the app's display language. A stored index chosen by the user maps to a
 * Locale, and index 0 or any unknown index means the system locale that followSystemLocale last
 * saved. That locale is then pushed into the JVM default and into resource configurations.
 * initLocale runs the steps in order: it first saves the system locale so that index 0 can
 * resolve, then applies the locale to the context and to the application resources. Stored values
 * live in LocaleSettings.
 */
package com.obsavel.videoeditor.util.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class LocaleManager {

	public static Locale getLocale(Context context) {
		return LocaleSettings.getInstance(context).getSystemLocale();
	}


	//获取选择的语言
	public static Locale getLocaleForIndex(Context context) {
		int index = LocaleSettings.getInstance(context).getLanguageIndex();
		switch (index){
			case 0:
				return getLocale(context);
			case 1:
				return Locale.ENGLISH;
			case 2:
				return new Locale("ar");
			case 3:
				return Locale.GERMAN;
			case 4:
				return new Locale("es");
			case 5:
				return Locale.FRENCH;
			case 6:
				return new Locale("hi");
			case 7:
				return new Locale("in");
			case 8:
				return Locale.ITALIAN;
			case 9:
				return Locale.JAPAN;
			case 10:
				return Locale.KOREAN;
			case 11:
				return new Locale("ms");
			case 12:
				return new Locale("nl");
			case 13:
				return new Locale("pt");
			case 14:
				return new Locale("ru");
			case 15:
				return new Locale("th");
			case 16:
				return new Locale("tl");
			case 17:
				return new Locale("tr");
			case 18:
				return new Locale("vi");
			case 19:
				return Locale.SIMPLIFIED_CHINESE;
			case 20:
				return Locale.TRADITIONAL_CHINESE;
			case 21:
				return new Locale("bg");
			case 22:
				return new Locale("cs");
			case 23:
				return new Locale("da");
			case 24:
				return new Locale("el");
			case 25:
				return new Locale("fa");
			case 26:
				return new Locale("fi");
			case 27:
				return new Locale("hu");
			case 28:
				return new Locale("iw");
			case 29:
				return new Locale("nb");
			case 30:
				return new Locale("pl");
			case 31:
				return new Locale("ro");
			case 32:
				return new Locale("sr");
			case 33:
				return new Locale("sv");
			case 34:
				return new Locale("sw");
			case 35:
				return new Locale("uk");
			default:
				return getLocale(context);
		}
	}

	//选择新的语言
	public static void setLanguageIndex(Context context, int index) {
		// The index is saved before updateResourcesLocale reads it back through getLocaleForIndex,
		// so this order is required.
		LocaleSettings.getInstance(context).setLanguageIndex(index);
		updateResourcesLocale(context);
	}

	//获取选择的语言id
	public static int getLanguageIndex(Context context) {
		return LocaleSettings.getInstance(context).getLanguageIndex();
	}

	//创建本地化上下文
	public static Context createLocalizedContext(Context baseContext) {
		return applyLocale(baseContext, getLocaleForIndex(baseContext));
	}

	/**
	 * On API 17 and above, a copy of the configuration gets the locale and a new context is
	 * returned, leaving the base resources untouched. Below that, the base context's resources are
	 * updated in place and the same context is returned. Either way the JVM default locale is
	 * changed.
	 */
	private static Context applyLocale(Context baseContext, Locale locale) {
		Locale.setDefault(locale);
		Resources resources = baseContext.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		if (Build.VERSION.SDK_INT >= 17) {
			configuration.setLocale(locale);
			baseContext=baseContext.createConfigurationContext(configuration);
		} else {
			configuration.locale=locale;
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}

		return baseContext;
	}

	public static void updateResourcesLocale(Context context) {
		// Changes the application-level resources in place, so later lookups through the
		// application context follow the chosen locale. On API 24 and above, the locale-list
		// default and the JVM default are set as well.
		Resources resources = context.getApplicationContext().getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration configuration = resources.getConfiguration();
		Locale locale=getLocaleForIndex(context);
		configuration.locale = locale;
		if (Build.VERSION.SDK_INT >= 24) {
			LocaleList localeList = new LocaleList(locale);
			LocaleList.setDefault(localeList);
			configuration.setLocales(localeList);

			context.getApplicationContext().createConfigurationContext(configuration);
			Locale.setDefault(locale);
		}
		resources.updateConfiguration(configuration, dm);
	}



	/**
	 * 保存当前系统语言
	 * Saves the current system locale
	 */
	public static void followSystemLocale(Context context) {
		Locale systemLocale;
		// From API 24, the first entry of the default locale list counts as the system locale.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			systemLocale=LocaleList.getDefault().get(0);
		}else {
			systemLocale=Locale.getDefault();
		}
		Log.d("LocalManageUtil", systemLocale.getLanguage());
		LocaleSettings.getInstance(context).setSystemLocale(systemLocale);
	}

	public static void initLocale(Context context){
		followSystemLocale(context);
		createLocalizedContext(context);
		updateResourcesLocale(context);
	}


	public static boolean isLocaleFlagSet(Context context) {
		if (context == null) {
			return false;
		}
		return LocaleSettings.getInstance(context).isLocaleFlagSet();
	}

	public static void setLocaleFlag(Context context, boolean isSet) {
		if (context == null) {
			return;
		}
		LocaleSettings.getInstance(context).setLocaleFlag(isSet);
	}
}
