/*
 * Runs DiseaseImportService, DiseaseDao and DataPersistenceService against the real Room database
 * under Robolectric, reset before and after each test. The import tests feed the bundled seed or
 * small hand-built JSON and read the result back through the DAO and the import statistics. Other
 * tests cover LIKE searches, soft deletion, Flow re-emission after an insert, and round trips of
 * patient, diagnosis, health and settings records.
 */
package com.taltelio.medicalassistant

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.taltelio.medicalassistant.data.database.MedicalAssistantDatabase
import com.taltelio.medicalassistant.data.entities.UserSettings
import com.taltelio.medicalassistant.services.DataPersistenceService
import com.taltelio.medicalassistant.services.DiseaseImportService
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val seed: String get() = context.assets.open("data_seed.json").bufferedReader().use { it.readText() }
    private val db get() = MedicalAssistantDatabase.getDatabase(context)

    @Before fun setUp() = TestSupport.resetDatabase()
    @After fun tearDown() = TestSupport.resetDatabase()

    @Test
    fun importsTheSeedFromStringAndFile() = runBlocking {
        val service = DiseaseImportService(context)
        val result = service.importFromJsonString(seed)
        assertTrue(result.errors.toString(), result.success)
        // The seed has 3 specialties and 6 diseases, and every one of them is imported.
        assertEquals(listOf(3, 6, 3, 6), listOf(result.totalSpecialties, result.totalDiseases, result.importedSpecialties, result.importedDiseases))

        val specialties = db.diseaseDao().getAllSpecialties().first()
        // Expected in exactly this order, with only the first specialty flagged as emergency.
        assertEquals(listOf("急诊科-急诊内科", "内科-呼吸内科", "外科-普通外科"), specialties.map { it.name })
        assertEquals(listOf(true, false, false), specialties.map { it.isEmergency })
        val levels = db.diseaseDao().getAllDiseases().first().associate { it.疾病名称 to it.urgencyLevel }
        assertEquals("急危重症", levels["过敏性休克"])
        assertEquals("急症", levels["社区获得性肺炎"])
        assertEquals("非急症", levels["支气管哮喘"])
        val record = db.diseaseDao().getLatestImportRecord()!!
        // A string import is recorded under the file name web_sync_import, with the same totals as
        // the result.
        assertEquals(listOf("web_sync_import", "success"), listOf(record.fileName, record.status))
        assertEquals(listOf(6, 3), listOf(record.totalDiseases, record.totalSpecialties))
        val stats = service.getImportStatistics()
        assertEquals(listOf(6, 3, 4), listOf(stats.totalDiseases, stats.totalSpecialties, stats.emergencyDiseases))
        // The statistics' last import time must be the importTime of the latest import record.
        assertEquals(record.importTime, stats.lastImportTime)

        val file = File(context.filesDir, "one.json")
        file.writeText("""{"diseases": {"儿科": [${disease("小儿急性喉炎", "犬吠样咳嗽")}]}}""")
        val fromFile = service.importFromFile(file.path)
        assertTrue(fromFile.success)
        // Importing from a file also replaces everything: only the one disease remains and the
        // specialty count drops from 3 to 1.
        assertEquals(listOf("小儿急性喉炎"), db.diseaseDao().getAllDiseases().first().map { it.疾病名称 })
        assertEquals(1, service.getImportStatistics().totalSpecialties)
    }

    @Test
    fun rejectedInputLeavesEarlierDataInPlace() = runBlocking {
        val service = DiseaseImportService(context)
        assertTrue(service.importFromJsonString(seed).success)
        val rejected = listOf(
            service.importFromJsonString("""{"diseases": {}}"""),
            service.importFromJsonString("""{"diseases": {"内科": [${disease(" ", "咳嗽")}]}}"""),
            service.importFromJsonString("{ not json"),
            service.importFromFile(File(context.filesDir, "missing.json").path)
        )
        // Each rejection reports exactly one error and writes no import record, so the totals stay
        // at 6 and there is still one record.
        rejected.forEach { assertFalse(it.success); assertEquals(1, it.errors.size) }
        assertTrue(rejected[3].errors[0].startsWith("文件不存在"))
        assertEquals(6, service.getImportStatistics().totalDiseases)
        assertEquals(1, db.diseaseDao().getAllImportRecords().first().size)
    }

    @Test
    fun diseaseDaoQueriesSoftDeleteAndFlows() = runBlocking {
        DiseaseImportService(context).importFromJsonString(seed)
        val dao = db.diseaseDao()
        // The caller supplies the LIKE wildcards: a trailing % matches names by prefix, and % on
        // both sides matches anywhere in the symptoms.
        assertEquals(listOf("急性心肌梗死"), dao.searchDiseasesByName("急性%").first().map { it.疾病名称 })
        assertEquals(listOf("社区获得性肺炎"), dao.searchDiseasesBySymptom("%咳痰%").first().map { it.疾病名称 })
        // These 4 of the 6 diseases are the same 4 counted as emergency in the import statistics.
        assertEquals(setOf("急性心肌梗死", "过敏性休克", "社区获得性肺炎", "胆囊结石"), dao.getEmergencyDiseases().first().map { it.疾病名称 }.toSet())
        assertEquals(listOf("急诊科-急诊内科"), dao.getEmergencySpecialties().first().map { it.name })

        val shock = dao.getAllDiseases().first().first { it.疾病名称 == "过敏性休克" }
        // The soft-deleted row disappears from lists, name searches and counts, so the total drops
        // from 6 to 5 and the per-urgency counts sum to 5.
        dao.softDeleteDisease(shock.id, 1L)
        assertFalse(dao.getAllDiseases().first().any { it.id == shock.id })
        assertTrue(dao.searchDiseasesByName("过敏性休克").first().isEmpty())
        assertEquals(5, dao.getDiseaseCount())
        assertEquals(5, dao.getDiseaseCountByUrgency().sumOf { it.count })

        // drop(1) skips the current list so only the emission after the insert counts; the
        // 10-second timeout fails the test instead of hanging it.
        val next = CoroutineScope(Dispatchers.IO).async { withTimeout(10_000) { dao.getAllDiseases().drop(1).first() } }
        // Gives the collector time to subscribe before the insert, otherwise the insert could land
        // in the first, skipped emission.
        yield(); Thread.sleep(300)
        // id 0 lets the database assign a new id, so this becomes a new row rather than
        // overwriting the soft-deleted one.
        dao.insertDisease(shock.copy(id = 0, 疾病名称 = "新增疾病", isActive = true))
        assertTrue(next.await().any { it.疾病名称 == "新增疾病" })
    }

    @Test
    fun persistenceServiceRoundTrips() = runBlocking {
        val service = DataPersistenceService(context)
        // A null name is stored as an empty string.
        val patientId = service.savePatientInfo(null, 30, "女", "教师")!!
        assertEquals("", service.getAllPatients().first().single().name)

        // Null list, map and text arguments are stored as empty lists and empty strings, as the
        // checks below show.
        val id = service.saveDiagnosisRecord(patientId, "头痛", listOf("剧烈头痛"), null, mapOf("体温" to "38.5"),
            listOf("颈强直"), null, listOf("CT 正常"), null, "神经内科", "急症", null)!!
        val record = service.getDiagnosisRecordsByPatient(patientId).first().single()
        assertEquals(id, record.id)
        assertEquals(listOf("剧烈头痛"), record.emergencySymptoms)
        assertEquals(emptyList<String>(), record.commonSymptoms)
        assertEquals(mapOf("体温" to "38.5"), record.vitalSigns)
        assertEquals(listOf("CT 正常"), record.imagingResults)
        assertEquals("", record.reasoning)

        assertTrue(service.saveHealthRecord(patientId, "高血压", "吸烟", "规律", "已婚", "无", "无", "无"))
        assertEquals("高血压", db.patientDao().getHealthRecordByPatient(patientId)!!.pastHistory)

        // With nothing saved, getUserSettings returns the defaults of UserSettings.
        assertEquals(UserSettings().theme, service.getUserSettings().theme)
        assertTrue(service.updateUserSettings(UserSettings(theme = "dark", dataRetentionDays = 30)))
        assertEquals(listOf("dark", 30), service.getUserSettings().let { listOf(it.theme, it.dataRetentionDays) })

        // A retention of 0 days removes every diagnosis record saved above.
        assertTrue(service.cleanupOldData(0))
        assertTrue(service.getRecentDiagnosisRecords().first().isEmpty())
        assertNull(db.patientDao().getPatientById(patientId + 1))
    }

    /**
     * Builds one disease as JSON text: the given name and symptoms, plus the other 11 keys all set
     * to the same filler value. Values are inserted without escaping, so they must not contain
     * quotes or backslashes.
     */
    private fun disease(name: String, symptoms: String): String {
        val keys = listOf("年龄", "性别", "职业", "既往病史", "个人史", "月经史", "家族史", "特殊嗜好", "职业风险", "实验室检查结果", "影像学检查结果")
        return (listOf("\"疾病名称\": \"$name\"", "\"症状体征\": \"$symptoms\"") + keys.map { "\"$it\": \"无\"" })
            .joinToString(", ", "{", "}")
    }
}
