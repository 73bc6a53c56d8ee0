/*
 * Stores the chosen UI language in a single preferences DataStore named settings, and turns a
 * language code into a Context whose locale and layout direction match it. Callers observe the
 * stored code through a Flow, save changes with a suspend write, and wrap a Context with
 * applyLanguage.
 */
package com.welribex.app.util

import android.content.Context
import android.content.res.Configuration
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// One Preferences DataStore for the app
private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * Goes through applicationContext so that callers holding any Context reach the same
 * delegate-backed DataStore.
 */
fun Context.getDataStore(): DataStore<Preferences> = applicationContext.settingsDataStore

object LanguageManager {
    const val LANG_UYGHUR = "ug"
    const val LANG_CHINESE = "zh"

    private val LANGUAGE_KEY = stringPreferencesKey("language")

    /**
     * Emits the stored code on each change, or LANG_UYGHUR before any code has been saved.
     */
    fun getLanguageFlow(context: Context): Flow<String> {
        return context.getDataStore().data.map { prefs ->
            prefs[LANGUAGE_KEY] ?: LANG_UYGHUR
        }
    }

    suspend fun setLanguage(context: Context, language: String) {
        context.getDataStore().edit { prefs ->
            prefs[LANGUAGE_KEY] = language
        }
    }

    fun applyLanguage(context: Context, language: String): Context {
        // Any code other than LANG_UYGHUR, including an unknown one, maps to Chinese.
        val locale = when (language) {
            LANG_UYGHUR -> Locale("ug")
            else -> Locale.CHINESE
        }
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        return context.createConfigurationContext(config)
    }
}
