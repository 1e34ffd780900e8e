package hl.productor.aveditor;

import java.util.HashMap;
import java.util.Map;

/**
 * Values live in a map under the keys "def", "min" and "max". Each setter overwrites "def", but
 * min and max from an earlier numeric setter remain.
 */
public class EffectPropDesc {

    /***
     * 属性类型
     */
    /**
     * 属性类型 Integer
     */
    public static final int kTypeInt     = 0;
    /**
     * 属性类型 Float
     */
    public static final int kTypeFloat   = 1;
    /**
     * 属性类型 vec2
     */
    public static final int kTypeVec2    = 2;
    /**
     * 属性类型 vec3
     */
    public static final int kTypeVec3    = 3;
    /**
     * 属性类型 vec4
     */
    public static final int kTypeVec4    = 4;
    /**
     * 属性类型 String
     */
    public static final int kTypeString  = 5;
    // 存放共用数据
    private Map<String, Object> map=new HashMap<>();
    // 集合中存放数据的key
    private static final int kMapTypeDefault = 0;
    private static final int kMapTypeMin = 1;
    private static final int kMapTypeMax = 2;

    /**
     * 属性名
     */
    public String name;
    /**
     * 属性的类型
     * @see #kTypeInt
     * @see #kTypeFloat
     * @see #kTypeVec2
     * @see #kTypeVec3
     * @see #kTypeVec4
     * @see #kTypeString
     */
    public int type;

    /**
     * 初始化特效属性对象
     * @param _name 属性的名字
     * @param _type 属性的类型
     */
    public EffectPropDesc(String _name, int _type) {
        name = _name;
        type = _type;

    }

    int getPropType()
    {
        return type;
    }

    /**
     * 设置int类型（key名字相同，数据将被覆盖）的默认数据
     *
     * @param def 属性值默认值
     * @param min 属性值可以大于等于最小值
     * @param max 属性值可以小于等于最大值
     */
    public void setInteger(long def, long min, long max)
    {
        // Stored as boxed Long. Only the Int getters can read these values back.
        map.put("def",def); //def:默认值
        map.put("min",min); //min:可以大于等于最小值
        map.put("max",max); //max:可以小于等于最大值
    }

    /**
     * 设置float类型（key名字相同，数据将被覆盖）的默认数据
     *
     * @param def 属性值默认值
     * @param min 属性值可以大于等于最小值
     * @param max 属性值可以小于等于最大值
     */
    public void setFloat(double def, double min, double max)
    {
        // Stored as boxed Double. Reading them with the Int getters throws ClassCastException.
        map.put("def",def); //def:默认值
        map.put("min",min); //min:可以大于等于最小值
        map.put("max",max); //max:可以小于等于最大值
    }

    /**
     * 设置Vec2属性的默认值(key名字相同，数据将被覆盖)
     * @param def 属性初值
     * @see AmVec2
     */
    public void setVec2(AmVec2 def)
    {
        map.put("def",def); //def:默认值
    }

    /**
     * 设置Vec3属性的默认值
     * @param def 属性初值
     * @see AmVec3
     */
    public void setVec3(AmVec3 def)
    {
        map.put("def",def); //def:默认值
    }

    /**
     * 设置Vec4属性的默认值
     * @param def 属性初值
     * @see AmVec4
     */
    public void setVec4(AmVec4 def)
    {
        map.put("def",def); //def:默认值
    }

    /**
     * 设置String属性的默认值
     * @param def 属性初值
     */
    public void setString(String def)
    {
        map.put("def",def); //def:默认值
    }


    /**
     * 获取Integer类型的默认值
     * @return 返回默认的值
     */
    public long getDefaultInt()
    {
        // If no value of this type was set, unboxing null throws NullPointerException. A value of
        // another type throws ClassCastException.
        return (long) map.get("def");
    }

    /**
     * 获取Integer类型的最大值
     * @return 返回最大的值
     */
    public long getMaxInt()
    {
        return (long) map.get("max");
    }

    /**
     * 获取Integer类型的最小值
     * @return 返回最小的值
     */
    public long getMinInt()
    {
        return (long) map.get("min");
    }

    /**
     * 获取Float类型的默认值
     * @return 返回默认的值
     */
    public double getDefaultFloat()
    {
        return (double) map.get("def");
    }

    /**
     * 获取Float类型的最大值
     * @return 返回最大的值
     */
    public double getMaxFloat()
    {
        return (double) map.get("max");
    }

    /**
     * 获取Float类型的最小值
     * @return 返回最小的值
     */
    public double getMinFloat()
    {
        return (double) map.get("min");
    }

    /**
     * 获取Vec2类型的默认值
     * @return 返回默认的值
     */
    public AmVec2 getDefaultVec2()
    {
        // Returns the stored instance itself, so changes to it are visible here.
        return (AmVec2) map.get("def");
    }

    /**
     * 获取Vec3类型的默认值
     * @return 返回默认的值
     */
    public AmVec3 getDefaultVec3()
    {
        return (AmVec3) map.get("def");
    }

    /**
     * 获取Vec4类型的默认值
     * @return 返回默认的值
     */
    public AmVec4 getDefaultVec4()
    {
        return (AmVec4) map.get("def");
    }

    /**
     * 获取String类型的默认值
     * @return 返回默认的值
     */
    public String getDefaultString()
    {
        return (String) map.get("def");
    }
}
