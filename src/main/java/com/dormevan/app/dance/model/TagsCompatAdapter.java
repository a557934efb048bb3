/*
 * A Gson TypeAdapter for tag lists. When reading, it accepts the value as either a comma-separated
 * string or an array of strings. When writing, it always emits a JSON array. A string read in and
 * written back out therefore becomes an array.
 */
package com.dormevan.app.dance.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

/**
 * 标签兼容性适配器
 *
 * 该类用于在JSON序列化和反序列化过程中，处理标签字段的兼容性问题
 * 主要解决后端可能返回逗号分隔的字符串格式标签，而客户端期望的是标签列表（List<String>）格式的问题
 */
public class TagsCompatAdapter extends TypeAdapter<List<String>> {

    /**
     * 从JSON输入流中读取标签数据，并将其转换为List<String>格式
     *
     * @param in JSON输入流，包含标签数据
     * @return 包含所有标签的列表
     * @throws IOException 如果读取过程中发生IO错误
     */
    @Override
    public List<String> read(JsonReader in) throws IOException {
        // 按下一个 token 分支：数组开始、字符串、null
        switch (in.peek()) {
            // Splits on commas, trims each piece and drops blanks. For example, "hip hop,
            // jazz,,latin " becomes [hip hop, jazz, latin], and an empty string becomes an empty
            // list.
            case STRING:
                // 处理字符串格式的标签，通常是逗号分隔的字符串
                String raw = in.nextString();
                List<String> out = new ArrayList<>();
                if (raw != null && !raw.isEmpty()) {
                    // 分割字符串并去除空白字符
                    for (String s : raw.split(",")) {
                        String t = s.trim();
                        if (!t.isEmpty()) out.add(t);
                    }
                }
                return out;
            case BEGIN_ARRAY:
                // 处理数组格式的标签，将每个元素添加到列表中
                List<String> arr = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    // nextString also accepts numeric elements as text. A null element, or a
                    // nested array or object, makes JsonReader throw IllegalStateException and
                    // fails the whole parse.
                    arr.add(in.nextString());
                }
                in.endArray();
                return arr;
            case NULL:
                // 处理空值情况，返回null
                in.nextNull();
                // JSON null stays null rather than an empty list, so callers still need a null
                // check for this case.
                return null;
            default:
                // 跳过未知类型的数据，返回空列表
                in.skipValue();
                // Any other top-level token, such as a number, boolean or object, is consumed
                // whole and yields an empty list.
                return new ArrayList<>();
        }
    }

    /**
     * 将List<String>格式的标签数据写入到JSON输出流中
     *
     * @param out  JSON输出流，用于写入标签数据
     * @param list 要写入的标签列表
     * @throws IOException 如果写入过程中发生IO错误
     */
    @Override
    public void write(JsonWriter out, List<String> list) throws IOException {
        // A null list writes JSON null, mirroring how read maps null back to null.
        if (list == null) {
            // 如果列表为 null，输出null值
            out.nullValue();
            return;
        }
        // 开始JSON数组并逐个写入标签
        out.beginArray();
        // JsonWriter.value writes JSON null for a null element, so null entries survive as nulls
        // in the array.
        for (String t : list) out.value(t);
        out.endArray();
    }
}
