/*
 * Drives three pieces directly, without an activity. AutoSyncService stores synced data in
 * filesDir and copies it to the downloads folder. DataExportService writes JSON, CSV and text into
 * cacheDir behind FileProvider URIs and shares them through a chooser. DiseaseMapper converts
 * between DiseaseEntity and the simplified disease form. Suspending calls run inside runBlocking,
 * and each export is read back through read, which checks the URI shape before opening the cache
 * file.
 */
package com.taltelio.medicalassistant

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.taltelio.medicalassistant.data.entities.DiagnosisRecord
import com.taltelio.medicalassistant.data.entities.DiseaseEntity
import com.taltelio.medicalassistant.data.mappers.DiseaseMapper
import com.taltelio.medicalassistant.services.DataExportService
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Test
    fun autoSyncServiceSavesBacksUpExportsAndClears() = runBlocking {
        val service = AutoSyncService(context)
        assertFalse(service.hasSyncedData())
        assertNull(service.loadLatestData())
        // Empty input is refused with success false and writes nothing, as the next step's fresh
        // files show.
        assertFalse(service.syncDataFromWeb("").success)

        val first = """{"dataSeedVersion": "v1", "diseases": {"a": [{"疾病名称": "x"}, {"疾病名称": "y"}]}}"""
        // The second argument is HTML, stored as index.html beside the data.
        val result = service.syncDataFromWeb(first, "<html>1</html>")
        assertTrue(result.success)
        assertEquals(File(context.filesDir, "data_seed.json").absolutePath, result.filePath)
        assertEquals("<html>1</html>", File(context.filesDir, "index.html").readText())
        val metadata = JsonParser.parseString(File(context.filesDir, "sync_metadata.json").readText()).asJsonObject
        // diseaseCount sums entries across departments: department "a" holds two, giving "2".
        assertEquals(listOf("v1", "2"), listOf(metadata.get("version").asString, metadata.get("diseaseCount").asString))
        val downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        assertEquals(first, File(downloads, "exported_data_seed.json").readText())
        assertTrue(File(downloads, "README_SYNC.txt").readText().contains("版本: v1"))

        val second = """{"dataSeedVersion": "v2", "diseases": {}}"""
        // A second sync first moves the previous data_seed.json to data_seed.json.backup, as the
        // next assertion shows.
        service.syncDataFromWeb(second)
        assertEquals(first, File(context.filesDir, "data_seed.json.backup").readText())
        assertEquals(second, service.loadLatestData())
        val info = service.getSyncMetadata()
        assertEquals(true, info["hasSyncedData"])
        assertEquals("v2", info["dataVersion"])
        assertTrue(info["lastSyncTime"] as Long > 0)

        // Clearing removes the synced data and metadata but keeps the backup, so dataVersion falls
        // back to "未知".
        assertTrue(service.clearSyncedData())
        assertFalse(service.hasSyncedData())
        assertEquals("未知", service.getSyncMetadata()["dataVersion"])
        assertTrue(File(context.filesDir, "data_seed.json.backup").exists())
    }

    /**
     * The default complaint holds double quotes to test escaping in both JSON and CSV, and
     * createdAt is fixed.
     */
    private fun record(complaint: String = "说\"疼\"", reasoning: String = "") = DiagnosisRecord(
        patientId = 1, chiefComplaint = complaint, emergencySymptoms = listOf("胸痛"), commonSymptoms = emptyList(),
        vitalSigns = mapOf("心率" to "90", "体温" to "38"), physicalSigns = emptyList(), labResults = listOf("血常规"),
        imagingResults = emptyList(), diagnosisResult = "待定", recommendedDepartment = "心内科", urgencyLevel = "急症",
        reasoning = reasoning, createdAt = 1_700_000_000_000
    )

    private fun read(uri: Uri): String {
        assertEquals(listOf("content", "${context.packageName}.fileprovider", "cache"), listOf(uri.scheme, uri.authority, uri.pathSegments[0]))
        return File(context.cacheDir, uri.lastPathSegment!!).readText()
    }

    @Test
    fun exportsJsonCsvAndTextThroughTheFileProvider() = runBlocking {
        val export = DataExportService(context)
        // The !! turns a null return from an export into a test failure.
        val one = JsonParser.parseString(read(export.exportDiagnosisRecordAsJson(record())!!)).asJsonObject
        assertEquals("说\"疼\"", one.get("chiefComplaint").asString)
        assertEquals("90", one.getAsJsonObject("vitalSigns").get("心率").asString)
        // Two records give recordCount 2 and a records array of size 2.
        val many = JsonParser.parseString(read(export.exportDiagnosisRecordsAsJson(listOf(record(), record()))!!)).asJsonObject
        assertEquals(2, many.get("recordCount").asInt)
        assertEquals(2, many.getAsJsonArray("records").size())

        val csv = read(export.exportDiagnosisRecordsAsCsv(listOf(record(reasoning = "因\"发热\"")))!!).lines()
        assertTrue(csv[0].startsWith("诊断时间,主诉,推荐科室"))
        // Every field is quoted and inner quotes are doubled, so 说"疼" becomes "说""疼""". Lists and
        // vital signs are joined, as in "心率:90; 体温:38", and empty lists become "". The time column
        // at the start is not checked. csv[1] is the failure message.
        assertTrue(csv[1], csv[1].endsWith(",\"说\"\"疼\"\"\",\"心内科\",\"急症\",\"胸痛\",\"\",\"心率:90; 体温:38\",\"\",\"血常规\",\"\",\"因\"\"发热\"\"\""))

        // A blank complaint and several empty lists, to check that those sections are left out.
        val text = read(export.exportDiagnosisRecordAsText(record(complaint = " ", reasoning = "依据"))!!)
        assertTrue(text.contains("急症症状：\n• 胸痛\n\n生命体征：\n• 心率: 90\n• 体温: 38\n\n实验室检查：\n• 血常规\n\n诊断建议："))
        assertTrue(text.contains("推荐科室：心内科\n紧急程度：急症\n\n诊断推理：\n依据\n"))
        // "\n体征：" keeps its leading newline because plain "体征：" would also match inside "生命体征：".
        listOf("主诉", "常见症状", "\n体征：", "影像学检查").forEach { assertFalse(it, text.contains(it)) }
    }

    @Test
    fun shareFileStartsAChooserWithTheStreamAndReadGrant() {
        // No file stands behind this URI. shareFile only wraps it in intents.
        val uri = Uri.parse("content://${context.packageName}.fileprovider/cache/a.json")
        DataExportService(context).shareFile(uri, "application/json")
        // Started from the application context, so it is read from the Application's shadow.
        val chooser = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf(Intent.ACTION_SEND, "application/json"), listOf(send.action, send.type))
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        // The read grant lets the receiving app open the content URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    /**
     * Only name, symptoms and urgency vary. The lab text uses "；" as its separator.
     */
    private fun entity(name: String, symptoms: String, urgency: String) = DiseaseEntity(
        疾病名称 = name, 年龄 = "成人", 性别 = "男女均可", 职业 = "无", 既往病史 = "无", 个人史 = "无", 月经史 = "无",
        家族史 = "无", 特殊嗜好 = "无", 职业风险 = "无", 症状体征 = symptoms, 实验室检查结果 = "淀粉酶升高；CRP 升高", 影像学检查结果 = "CT",
        urgencyLevel = urgency
    )

    @Test
    fun diseaseMapperConvertsBothWays() {
        val simplified = DiseaseMapper.toSimplifiedDisease(entity("急性胰腺炎", "剧烈腹痛、恶心，血压下降; 腹部压痛", "急危重症"), "急诊科-急诊内科")
        // The id keeps the middle of the name untranslated, so removing "胰腺" leaves
        // "acute__inflammation".
        assertEquals("acute__inflammation", simplified.id.replace("胰腺", ""))
        assertEquals("emergency_internal", simplified.departmentId)
        // "剧烈腹痛、恶心，血压下降; 腹部压痛" splits on 、, ，and ;. The first item is required, and the other
        // three are optional.
        assertEquals(listOf("剧烈腹痛"), simplified.requiredSymptoms)
        assertEquals(listOf("恶心", "血压下降", "腹部压痛"), simplified.optionalSymptoms)
        // The items read as signs also appear in requiredSigns.
        assertEquals(listOf("血压下降", "腹部压痛"), simplified.requiredSigns)
        assertEquals(listOf("淀粉酶升高", "CRP 升高"), simplified.requiredLabResults)
        assertEquals("急性胰腺炎，需要立即急诊处理，可能危及生命", simplified.description)
        val departments = listOf("急诊科-急诊儿科", "急诊科-急诊外科", "内科-血液科", "外科-骨科", "儿科", "中医科")
            .map { DiseaseMapper.toSimplifiedDisease(entity("x", "", "急症"), it).departmentId }
        // Both "内科-血液科" and "中医科" map to "internal".
        assertEquals(listOf("emergency_pediatric", "emergency_surgery", "internal", "surgery_orthopedics", "pediatrics", "internal"), departments)

        // The description "高血压患者" becomes the history "高血压史", and lists are joined back with 、.
        val back = DiseaseMapper.toDiseaseEntity(simplified.copy(description = "高血压患者"))
        assertEquals(listOf("急性胰腺炎", "剧烈腹痛、恶心、血压下降、腹部压痛", "淀粉酶升高、CRP 升高", "高血压史", "急危重症"),
            listOf(back.疾病名称, back.症状体征, back.实验室检查结果, back.既往病史, back.urgencyLevel))

        val a = entity("甲", "", "急症")
        val b = entity("乙", "", "非急症")
        // The repeated pair b to "内科" adds 乙 to 内科. Keys keep first-appearance order, and 外科 holds
        // b once.
        val grouped = DiseaseMapper.toJavaScriptFormat(listOf(a to "内科", b to "外科", b to "内科"))
        assertEquals(listOf("内科", "外科"), grouped.keys.toList())
        assertEquals(listOf("甲", "乙"), grouped["内科"]!!.map { it["疾病名称"] })
        // Each disease map has 13 keys.
        assertEquals(13, grouped["外科"]!![0].size)
        // Without a department, an entity is grouped under "内科-普通内科".
        assertEquals(mapOf("内科-普通内科" to listOf("甲")), DiseaseMapper.toJavaScriptFormat(listOf(a)).mapValues { (_, v) -> v.map { it["疾病名称"] } })
    }
}
