/*
 * Serializable request for a generation call: history, input text, system prompt, output options
 * and an optional file; toKnowledgeContent flattens part of it into JSON.
 */
package com.sysalor.aiservice.bean

import com.google.gson.Gson
import java.io.Serializable

data class RequestData(
    var history_data: List<HistoryData>,
    var input_txt: String,
    var system: String,
    var plugins: Int = 0,
    var maxOutputTokens: Int? = null,
    var responseModalities: List<String>? = null,
    var aspectRatio: String? = null, // 图片宽高比 (例如：16:9)
    var imageSize: String? = null,// 图片分辨率 (例如：2k)
    var imageOutputOptions: RequestImageOptionData? = null,
    var fileData: FileData? = null
) : Serializable {
    /**
     * Writes only query, an empty responseSchema, sys_prompt, history and files; plugins and
     * output options are omitted.
     */
    fun toKnowledgeContent(): String {
        val internalMap = mutableMapOf<String, String>()

        // content中的具体内容
        internalMap["query"] = input_txt
        // schema字段（结构化输出）
        internalMap["responseSchema"] = ""
        //system_prompt
        internalMap["sys_prompt"] = system
        // 历史对话记录
        if (history_data.isNotEmpty()) {
            // Nested as a JSON string; empty history leaves the key out.
            val historyString = Gson().toJson(history_data)
            internalMap["history_content"] = historyString
        }

        fileData?.let { data ->
            if (data.fileUri.isNotEmpty()) {
                // Empty URI adds no key; otherwise a one-element JSON array string.
                internalMap["files"] = Gson().toJson(arrayOf(fileData?.fileUri ?: ""))
            }
        }



        return Gson().toJson(internalMap)
    }
}
