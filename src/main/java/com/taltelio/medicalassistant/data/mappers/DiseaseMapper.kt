/*
 * Converts disease records between three shapes: the full `DiseaseEntity`, the reduced
 * `SimplifiedDisease`, and specialty-grouped string maps. `toSimplifiedDisease` takes the
 * free-text `症状体征` and `实验室检查结果` fields and splits them on 、，,；; into tokens. It then sorts the
 * tokens into symptoms, signs and lab results by keyword rules, and builds the ID and description
 * from the disease name and urgency level. `toDiseaseEntity` goes the other way, filling every
 * field the simplified form lacks with fixed default text, so converting there and back keeps only
 * the name, symptoms, lab results and urgency. The object holds no state, so its methods can be
 * called in any order.
 */
package com.taltelio.medicalassistant.data.mappers

import com.taltelio.medicalassistant.data.entities.DiseaseEntity

/**
 * DiseaseEntity到简化Disease格式的映射器
 */
object DiseaseMapper {

    /**
     * 简化后的Disease数据类
     */
    data class SimplifiedDisease(
        val id: String,
        val name: String,
        val departmentId: String,
        val urgencyLevel: String,
        val requiredSymptoms: List<String> = emptyList(),
        val optionalSymptoms: List<String> = emptyList(),
        val requiredSigns: List<String> = emptyList(),
        val requiredLabResults: List<String> = emptyList(),
        val description: String = ""
    )

    /**
     * 将DiseaseEntity转换为简化Disease格式
     * @param entity DiseaseEntity实体
     * @param specialty 专科名称
     */
    fun toSimplifiedDisease(entity: DiseaseEntity, specialty: String): SimplifiedDisease {
        // 生成疾病ID（基于中文名称）
        val id = generateDiseaseId(entity.疾病名称)

        // 映射专科到科室ID
        val departmentId = mapSpecialtyToDepartmentId(specialty)

        // 解析症状
        val requiredSymptoms = parseSymptoms(entity.症状体征, true)  // 从症状体征中提取必需症状
        /**
         * The required and optional calls test the same keyword list with opposite results, so
         * every non-blank token lands in exactly one of the two lists; for example, "剧烈头痛、发热"
         * gives required ["剧烈头痛"] and optional ["发热"].
         */
        val optionalSymptoms = parseSymptoms(entity.症状体征, false) // 可选症状

        // 解析体征和实验室检查
        val requiredSigns = parseSigns(entity.症状体征)
        /**
         * Lab results are only split and trimmed, never filtered by keyword, so every non-blank
         * token is kept.
         */
        val requiredLabResults = parseLabResults(entity.实验室检查结果)

        // 生成描述
        val description = generateDescription(entity)

        /**
         * `urgencyLevel` is copied unchanged, while `description` also depends on it through
         * `generateDescription`.
         */
        return SimplifiedDisease(
            id = id,
            name = entity.疾病名称,
            departmentId = departmentId,
            urgencyLevel = entity.urgencyLevel,
            requiredSymptoms = requiredSymptoms,
            optionalSymptoms = optionalSymptoms,
            requiredSigns = requiredSigns,
            requiredLabResults = requiredLabResults,
            description = description
        )
    }

    /**
     * 将SimplifiedDisease转换为DiseaseEntity（用于数据库存储）
     */
    fun toDiseaseEntity(
        simplified: SimplifiedDisease,
        specialty: String = "内科-普通内科"
    ): DiseaseEntity {
        // Age, sex, occupation and the other history fields get constant placeholders, and `既往病史`
        // is guessed from the description text rather than read from any stored value.
        return DiseaseEntity(
            疾病名称 = simplified.name,
            年龄 = "各年龄段",
            性别 = "男女均可",
            职业 = "各种职业",
            既往病史 = extractHistoryFromDescription(simplified.description),
            个人史 = "无特殊",
            月经史 = "无",
            家族史 = "无特殊",
            特殊嗜好 = "无",
            职业风险 = "无",
            症状体征 = combineSymptoms(simplified.requiredSymptoms, simplified.optionalSymptoms),
            实验室检查结果 = simplified.requiredLabResults.joinToString("、"),
            影像学检查结果 = "待查",
            urgencyLevel = simplified.urgencyLevel
        )
    }

    /**
     * 批量转换
     */
    fun toJavaScriptFormat(
        entitiesWithSpecialty: List<Pair<DiseaseEntity, String>>
    ): Map<String, List<Map<String, String>>> {
        // `groupBy` keeps the first-seen order of specialties, and duplicate entities are all
        // kept. `urgencyLevel` is not part of the output maps, so it is dropped here.
        return entitiesWithSpecialty
            .groupBy { (_, specialty) -> specialty }
            .mapValues { (_, pairs) ->
                pairs.map { (entity, _) ->
                    mapOf(
                        "疾病名称" to entity.疾病名称,
                        "年龄" to entity.年龄,
                        "性别" to entity.性别,
                        "职业" to entity.职业,
                        "既往病史" to entity.既往病史,
                        "个人史" to entity.个人史,
                        "月经史" to entity.月经史,
                        "家族史" to entity.家族史,
                        "特殊嗜好" to entity.特殊嗜好,
                        "职业风险" to entity.职业风险,
                        "症状体征" to entity.症状体征,
                        "实验室检查结果" to entity.实验室检查结果,
                        "影像学检查结果" to entity.影像学检查结果
                    )
                }
            }
    }

    /**
     * 批量转换（无专科信息时使用默认专科）
     */
    fun toJavaScriptFormat(
        entities: List<DiseaseEntity>,
        defaultSpecialty: String = "内科-普通内科"
    ): Map<String, List<Map<String, String>>> {
        // Every entity is paired with the same specialty, so the result has at most one key, and
        // none when the list is empty.
        return toJavaScriptFormat(entities.map { it to defaultSpecialty })
    }

    // ==================== 私有辅助方法 ====================

    /**
     * 生成疾病ID
     */
    private fun generateDiseaseId(diseaseName: String): String {
        // 基于名称生成ID：将常见关键词替换为英文片段，空格转为下划线
        return diseaseName
            .replace("急性", "acute_")
            .replace("慢性", "chronic_")
            .replace("症", "_syndrome")
            .replace("炎", "_inflammation")
            .replace("病", "_disease")
            .replace("综合征", "_syndrome")
            .replace(" ", "_")
            .lowercase()
    }

    /**
     * 映射专科到科室ID
     */
    private fun mapSpecialtyToDepartmentId(specialty: String): String {
        // The first matching branch wins, so each sub-specialty must stay above the broader "内科"
        // or "外科" test. For example, "急诊科-急诊内科" also contains "内科" and is resolved only because
        // its own branch comes first.
        return when {
            specialty.contains("急诊科-急诊内科") -> "emergency_internal"
            specialty.contains("急诊科-急诊外科") -> "emergency_surgery"
            specialty.contains("急诊科-急诊儿科") -> "emergency_pediatric"
            specialty.contains("急诊科-急诊妇产科") -> "emergency_obstetric"
            specialty.contains("内科-心内科") -> "internal_cardiology"
            specialty.contains("内科-消化内科") -> "internal_gastroenterology"
            specialty.contains("内科-呼吸内科") -> "internal_respiratory"
            specialty.contains("内科-神经内科") -> "internal_neurology"
            specialty.contains("内科-肾内科") -> "internal_nephrology"
            specialty.contains("内科-内分泌科") -> "internal_endocrinology"
            // This catches any internal-medicine specialty not listed above; for example, "内科-血液科"
            // gives "internal".
            specialty.contains("内科") -> "internal"
            specialty.contains("外科-普通外科") -> "surgery_general"
            specialty.contains("外科-神经外科") -> "surgery_neurosurgery"
            specialty.contains("外科-骨科") -> "surgery_orthopedics"
            // This catches any surgical specialty not listed above, in the same way as the "内科"
            // fallback.
            specialty.contains("外科") -> "surgery"
            specialty.contains("妇产科") -> "obstetrics_gynecology"
            specialty.contains("儿科") -> "pediatrics"
            specialty.contains("耳鼻喉科") -> "ent"
            specialty.contains("眼科") -> "ophthalmology"
            specialty.contains("皮肤科") -> "dermatology"
            specialty.contains("精神科") -> "psychiatry"
            else -> "internal" // 默认内科
        }
    }

    /**
     * 解析症状文本（简单规则：包含"明显"、"剧烈"等词的为必需症状）
     */
    private fun parseSymptoms(symptomsText: String, isRequired: Boolean): List<String> {
        // A blank text gives empty lists for both the required and the optional call.
        if (symptomsText.isBlank()) return emptyList()

        // 分割症状文本（支持多种分隔符）
        val symptoms = symptomsText.split("、", "，", ",", "；", ";")
            .map { it.trim() }
            .filter { it.isNotBlank() }

        // The keyword test is written twice, once negated; both copies must stay identical, or
        // some tokens would fall into both lists or into neither.
        if (isRequired) {
            // 必需症状：包含关键词的
            return symptoms.filter { symptom ->
                symptom.contains("严重") || symptom.contains("剧烈") ||
                symptom.contains("急性") || symptom.contains("突然") ||
                symptom.contains("持续") || symptom.contains("明显")
            }
        } else {
            // 可选症状：不包含关键词的
            return symptoms.filter { symptom ->
                !(symptom.contains("严重") || symptom.contains("剧烈") ||
                symptom.contains("急性") || symptom.contains("突然") ||
                symptom.contains("持续") || symptom.contains("明显"))
            }
        }
    }

    /**
     * 从症状体征中提取体征（简单规则）
     */
    private fun parseSigns(symptomsText: String): List<String> {
        // Unlike `parseSymptoms`, this reads the same text and may return tokens that also appear
        // in the symptom lists; for example, "呼吸困难" is both an optional symptom and a sign.
        if (symptomsText.isBlank()) return emptyList()

        // 体征关键词（完整或部分匹配）
        val signKeywords = setOf(
            "血压", "体温", "心率", "呼吸", "意识", "皮肤",
            "瞳孔", "心音", "肺音", "腹部", "肌张力", "反射"
        )

        // Blank tokens are not filtered out, but they never match, because every keyword is
        // non-empty. Because every keyword is at least two characters long, the `contains` test
        // already covers the equality, prefix and suffix tests; for example, "血压下降" matches "血压".
        return symptomsText.split("、", "，", ",", "；", ";")
            .map { it.trim() }
            .filter { symptom ->
                // 检查是否包含任何体征关键词
                signKeywords.any { keyword ->
                    symptom == keyword || symptom.startsWith(keyword) ||
                    symptom.endsWith(keyword) || (keyword.length >= 2 && symptom.contains(keyword))
                }
            }
    }

    /**
     * 解析实验室检查结果
     */
    private fun parseLabResults(labText: String): List<String> {
        if (labText.isBlank()) return emptyList()

        // The same separator set as `parseSymptoms` is used, so the `、`-joined text written by
        // `toDiseaseEntity` splits back into the same tokens.
        return labText.split("、", "，", ",", "；", ";")
            .map { it.trim() }
            .filter { it.isNotBlank() }
    }

    /**
     * 合并必需和可选症状
     */
    private fun combineSymptoms(required: List<String>, optional: List<String>): String {
        // Required tokens come first, then optional ones. The original order and separators in the
        // source text are not kept.
        return (required + optional).joinToString("、")
    }

    /**
     * 从描述中提取病史信息
     */
    private fun extractHistoryFromDescription(description: String): String {
        // 如果描述中提到常见病史，提取出来
        return when {
            // Only the first matching term is reported, so a description mentioning both 糖尿病 and
            // 高血压 yields just "糖尿病史".
            description.contains("糖尿病") -> "糖尿病史"
            description.contains("高血压") -> "高血压史"
            description.contains("心脏病") -> "心脏病史"
            description.contains("感染") -> "感染史"
            else -> "无特殊"
        }
    }

    /**
     * 生成疾病描述
     */
    private fun generateDescription(entity: DiseaseEntity): String {
        // Any level other than the two listed, including an empty string, gets the generic advice.
        val urgencyDesc = when (entity.urgencyLevel) {
            "急危重症" -> "需要立即急诊处理，可能危及生命"
            "急症" -> "需要及时医疗处理"
            else -> "建议及时就医检查"
        }

        // Because the description starts with the disease name, `extractHistoryFromDescription` in
        // practice matches against the name; for example, a name containing 高血压 gives "高血压史".
        return "${entity.疾病名称}，$urgencyDesc"
    }
}
