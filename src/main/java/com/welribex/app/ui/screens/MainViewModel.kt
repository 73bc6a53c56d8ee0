package com.welribex.app.ui.screens

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import android.provider.Settings

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.welribex.app.R
import com.welribex.app.data.database.AppDatabase
import com.welribex.app.data.model.BannerConfig
import com.welribex.app.data.model.Contact
import com.welribex.app.data.model.MapBookmark
import com.welribex.app.data.model.VisitHistory
import com.welribex.app.data.repository.AppRepository
import com.welribex.app.util.ExportHelper
import com.welribex.app.util.LanguageManager

import java.io.File
import java.io.StringReader
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private var deviceIdCache: String? = null

    private val versionPrefs: SharedPreferences = application.getSharedPreferences("release_update", Context.MODE_PRIVATE)
    // Both server bases are settings here, so a run can point them at this machine
    private val releaseBaseUrl = versionPrefs.getString("release_base_url", "http://update.example/welribex")
    private val visitApiUrl = versionPrefs.getString("visit_base_url", "http://203.0.113.10:3000") + "/api/welribex/visit"

    // 硬编码的横幅配置
    private val hardcodedBannerConfig = BannerConfig(
        enabled = true,
        style = BannerConfig.Style(
            backgroundColor = "#4CAF50",
            textColor = "#FFFFFF",
            buttonColor = "#FF5722",
            height = 60
        ),
        content = BannerConfig.Content(
            imageUrl = "$releaseBaseUrl/placeholder.jpg",
            title = "ئۈلگە سالونى",
            subtitle = "خاتىرە دېتالى ",
            buttonText = "قېتىۋالايلى"
        ),
        action = BannerConfig.Action(
            type = "url",
            target = "https://mp.weixin.qq.com/s/placeholder",
            fallbackUrl = "https://update.example"
        )
    )

    // --- Version / visit tracking ---
    private val localVersionCodeKey = "local_version_code"
    private val defaultLocalVersionCode = 1
    private val releaseConfigUrl = "$releaseBaseUrl/welribex-release.json"
    private val defaultApkUrl = "$releaseBaseUrl/welribex.apk"

    private val httpClient = OkHttpClient()
    private val gson = Gson()
    
    private val repository: AppRepository
    
    // Toast 消息流：用于一次性提示（导出成功/失败等）
    private val _toastMessage = MutableSharedFlow<String>()
    val toastMessage: SharedFlow<String> = _toastMessage.asSharedFlow()

    // Banner 配置状态流（用于横幅广告）- 使用硬编码配置
    private val _bannerConfig = MutableStateFlow<BannerConfig?>(null)
    val bannerConfig: StateFlow<BannerConfig?> = _bannerConfig.asStateFlow()
    
    // 更新弹窗相关状态
    private val _showUpdateDialog = MutableStateFlow(false)
    val showUpdateDialog: StateFlow<Boolean> = _showUpdateDialog.asStateFlow()
    private val _updateApkUrl = MutableStateFlow(defaultApkUrl)
    val updateApkUrl: StateFlow<String> = _updateApkUrl.asStateFlow()
    private val _latestVersionCode = MutableStateFlow(0)

    // 下载进度相关状态
    private val _downloadProgress = MutableStateFlow(0f)
    val downloadProgress: StateFlow<Float> = _downloadProgress.asStateFlow()
    private val _downloadPath = MutableStateFlow<String?>(null)
    val downloadPath: StateFlow<String?> = _downloadPath.asStateFlow()
    private val _isDownloading = MutableStateFlow(false)
    val isDownloading: StateFlow<Boolean> = _isDownloading.asStateFlow()
    
    // 编辑的联系人
    private val _editingContact = MutableStateFlow<Contact?>(null)
    val editingContact: StateFlow<Contact?> = _editingContact.asStateFlow()
    
    // 编辑联系人的历史记录
    private val _editingContactHistory = MutableStateFlow<List<VisitHistory>>(emptyList())
    val editingContactHistory: StateFlow<List<VisitHistory>> = _editingContactHistory.asStateFlow()
    
    
    // 语言管理 - 默认使用维语
    private val _currentLanguage = MutableStateFlow("ug")
    val currentLanguage: StateFlow<String> = _currentLanguage.asStateFlow()
    
    // 最近联系人
    val recentContacts: StateFlow<List<Contact>>
    
    // 所有联系人
    val allContacts: StateFlow<List<Contact>>
    
    // 所有书签
    val bookmarks: StateFlow<List<MapBookmark>>
    
    init {
        val database = AppDatabase.getDatabase(application)
        repository = AppRepository(
            database.contactDao(),
            database.bookmarkDao(),
            database.visitHistoryDao()
        )
        
        // 加载保存的语言设置
        loadLanguage()
        
        // 初始化 Banner 配置（使用硬编码配置）
        _bannerConfig.value = hardcodedBannerConfig
        
        recentContacts = repository.getRecentContacts(10).stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            emptyList()
        )
        
        allContacts = repository.getAllContacts().stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            emptyList()
        )
        
        bookmarks = repository.getAllBookmarks().stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            emptyList()
        )

        // 检查线上版本
        checkReleaseUpdate()

        // 上报访问量
        reportVisit()
    }

    private fun checkReleaseUpdate() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val request = Request.Builder().url(releaseConfigUrl).build()
                httpClient.newCall(request).execute().use { resp ->
                    if (resp.isSuccessful) {
                        val body = resp.body?.string()
                        if (body != null) {
                            val reader = JsonReader(StringReader(body)).apply { isLenient = true }
                            val config = gson.fromJson<ReleaseConfig?>(reader, ReleaseConfig::class.java) ?: ReleaseConfig()
                            val localCode = getLocalVersionCode()

                            // 记录服务器版本与下载地址
                            _latestVersionCode.value = config.latestVersionCode
                            val apk = config.downloadUrl?.takeIf { it.isNotBlank() }
                            _updateApkUrl.value = apk ?: defaultApkUrl

                            // 新版本：仅弹窗，不更新本地版本号
                            _showUpdateDialog.value = config.latestVersionCode > localCode
                        }
                    }
                }
            } catch (e: Exception) {
                // 检查失败忽略
            }
        }
    }

    fun dismissUpdateDialog() {
        _showUpdateDialog.value = false
    }

    // 用户确认更新后才写入本地版本号
    fun acceptUpdateAndPersistVersion() {
        val latest = _latestVersionCode.value
        if (latest > getLocalVersionCode()) {
            versionPrefs.edit().putInt(localVersionCodeKey, latest).apply()
        }
    }

    // 启动 APK 下载，写入私有目录
    fun startDownload(url: String) {
        _isDownloading.value = true
        _downloadProgress.value = 0f
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val request = Request.Builder().url(url).build()
                val response = httpClient.newCall(request).execute()
                val body = response.body
                // An error status carries an error page, not the package
                if (response.isSuccessful && body != null) {
                    val total = body.contentLength()
                    val downloadDir: File? = getApplication<Application>()
                        .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    downloadDir?.mkdirs()
                    val file = File(downloadDir, "welribex.apk")
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8 * 1024)
                            var bytesRead: Int
                            var downloaded: Long = 0
                            while (input.read(buffer).also { bytesRead = it } != -1) {
                                output.write(buffer, 0, bytesRead)
                                downloaded += bytesRead
                                if (total > 0) {
                                    _downloadProgress.value = downloaded.toFloat() / total
                                }
                            }
                        }
                    }
                    _downloadPath.value = file.absolutePath
                    _downloadProgress.value = 1f
                } else response.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                _isDownloading.value = false
            }
        }
    }

    fun clearDownloadState() {
        _downloadPath.value = null
        _downloadProgress.value = 0f
        _showUpdateDialog.value = false
    }

    private fun loadLanguage() {
        viewModelScope.launch {
            LanguageManager.getLanguageFlow(getApplication()).collect { lang ->
                _currentLanguage.value = lang
            }
        }
    }
    
    fun toggleLanguage() {
        viewModelScope.launch {
            val newLang = if (_currentLanguage.value == "zh") "ug" else "zh"
            LanguageManager.setLanguage(getApplication(), newLang)
            _currentLanguage.value = newLang
            // 通知语言已切换
            _languageChanged.emit(Unit)
        }
    }
    
    // 语言切换事件
    private val _languageChanged = MutableSharedFlow<Unit>()
    val languageChanged: SharedFlow<Unit> = _languageChanged.asSharedFlow()

    private fun getLocalVersionCode(): Int = versionPrefs.getInt(localVersionCodeKey, defaultLocalVersionCode)

    private fun getDeviceId(): String {
        deviceIdCache?.let { return it }
        val deviceId = Settings.Secure.getString(getApplication<Application>().contentResolver, Settings.Secure.ANDROID_ID)
            ?: UUID.randomUUID().toString()
        deviceIdCache = deviceId
        return deviceId
    }

    private fun reportVisit() {
        // 访问量上报（失败忽略）
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val deviceId = getDeviceId()
                val json = """{"device_id":"$deviceId"}"""
                val request = Request.Builder()
                    .url(visitApiUrl)
                    .post(json.toRequestBody("application/json".toMediaType()))
                    .build()
                httpClient.newCall(request).execute().close()
            } catch (_: Exception) {
                // 上报失败不影响使用
            }
        }
    }
    
    fun addBookmark(latitude: Double, longitude: Double, label: String = "") {
        viewModelScope.launch {
            repository.insertBookmark(
                MapBookmark(
                    latitude = latitude,
                    longitude = longitude,
                    label = label
                )
            )
        }
    }
    
    // Only the shown contact's history is collected; a previous contact's collector would overwrite it
    private var editingHistoryJob: Job? = null

    fun setEditingContact(contact: Contact?) {
        _editingContact.value = contact
        editingHistoryJob?.cancel()
        // 如果是编辑模式，加载该联系人的历史记录
        if (contact != null && contact.id != 0L) {
            editingHistoryJob = viewModelScope.launch {
                repository.getVisitHistory(contact.id).collect { history ->
                    _editingContactHistory.value = history
                }
            }
        } else {
            _editingContactHistory.value = emptyList()
        }
    }
    
    fun saveContact(contact: Contact) {
        viewModelScope.launch {
            try {
                val now = System.currentTimeMillis()
                val contactToSave = contact.copy(
                    createdAt = if (contact.createdAt > 0) contact.createdAt else now,
                    updatedAt = now
                )

                val contactId = if (contactToSave.id != 0L) {
                    repository.updateContact(contactToSave)
                    contactToSave.id
                } else {
                    // 检查是否已存在相同姓名的联系人
                    val existingContact = repository.getContactByName(contactToSave.name)
                    if (existingContact != null) {
                        // 更新已存在的联系人
                        val mergedPhotoUris = if (contactToSave.photoUris.isNotEmpty()) {
                            (existingContact.photoUris + contactToSave.photoUris).distinct()
                        } else {
                            existingContact.photoUris
                        }

                        val updatedContact = existingContact.copy(
                            relationship = if (contactToSave.relationship.isNotEmpty()) contactToSave.relationship else existingContact.relationship,
                            isVisitedByMe = contactToSave.isVisitedByMe,
                            date = contactToSave.date,
                            giftGiven = contactToSave.giftGiven,
                            giftReceived = contactToSave.giftReceived,
                            homeAddress = if (contactToSave.homeAddress.isNotEmpty()) contactToSave.homeAddress else existingContact.homeAddress,
                            photoUris = mergedPhotoUris,
                            cashAmount = contactToSave.cashAmount,
                            isIncome = contactToSave.isIncome,
                            updatedAt = now
                        )

                        repository.updateContact(updatedContact)
                        existingContact.id
                    } else {
                        repository.insertContact(contactToSave.copy(createdAt = now))
                    }
                }

                // 保存到历史记录
                repository.insertVisitHistory(
                    VisitHistory(
                        contactId = contactId,
                        date = contactToSave.date,
                        isVisitedByMe = contactToSave.isVisitedByMe,
                        giftGiven = contactToSave.giftGiven,
                        giftReceived = contactToSave.giftReceived,
                        homeAddress = contactToSave.homeAddress,
                        cashAmount = contactToSave.cashAmount,
                        isIncome = contactToSave.isIncome
                    )
                )
            } catch (e: Throwable) {
                // 捕获异常并打印错误
                e.printStackTrace()
            }
        }
    }
    
    fun deleteContact(contact: Contact) {
        viewModelScope.launch {
            repository.deleteContact(contact)
        }
    }
    
    fun exportContactsAsImages(context: Context, contacts: List<Contact>) {
        viewModelScope.launch {
            var successCount = 0
            contacts.forEach { contact ->
                val historyList = repository.getVisitHistory(contact.id).first()
                val success = ExportHelper.exportContactAsImage(context, contact, historyList)
                if (success) successCount++
            }
            val message = if (successCount == contacts.size) {
                context.getString(R.string.export_success)
            } else {
                context.getString(R.string.export_partial_failed)
            }
            _toastMessage.emit(message)
        }
    }

    fun exportAllContactsAsPdf() {
        viewModelScope.launch {
            // The app's language, which the application context alone does not carry
            val context = LanguageManager.applyLanguage(getApplication<Application>(), _currentLanguage.value)
            val contacts = allContacts.value
            val success = ExportHelper.exportContactsAsPdf(context, contacts)
            val message = if (success) {
                context.getString(R.string.export_pdf_success)
            } else {
                context.getString(R.string.export_pdf_failed)
            }
            _toastMessage.emit(message)
        }
    }
    
    
    fun getBookmarkedAddressForContact(contactId: Long?): String? {
        if (contactId == null) return null
        return bookmarks.value.find { it.contactId == contactId }?.label
    }
}
