/*
 * Holds one summary field of a dictionary file as a key, a value type code and the value kept as a
 * string.
 */
package com.altania.datatype;

/*
    汇总字段类型;
*/
public class CommonDictFileSummaryData {
    // 汇总key
    private int key = -1;
    // 汇总key的value类型
    private int valueType = 0;
    // 汇总具体值
    private String value;

    @Override
    public String toString() {
        return "CommonDictFileSurmmaryData{" +
                "key=" + key +
                ", valueType=" + valueType +
                ", value='" + value + '\'' +
                '}';
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public int getValueType() {
        return valueType;
    }

    /**
     * The key defaults to -1 and the value type to 0, so an entry never given a key shows key=-1
     * in toString.
     */
    public void setKey(int key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }
}
