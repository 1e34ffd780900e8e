/*
 * Builds an effect description: a name plus an ordered list of property descriptors, where each
 * property's list index serves as its id.
 */
package hl.productor.aveditor;

import java.util.ArrayList;

/**
 * 特效定制
 */
public class EffectDesc {

    /**
     * 特效名字
     */
    public String name;
    public ArrayList<EffectPropDesc> properties = new ArrayList<>();

    public EffectDesc(String _name)
    {
        name = _name;
    }

    /**
     * Returns the new property's index, which is the id the setters expect; a repeated name adds a
     * separate entry.
     */
    public int addPropertyDesc(String name, int type)
    {
        EffectPropDesc prop = new EffectPropDesc(name, type);
        properties.add(prop);
        return properties.size() - 1;
    }

    public void setInteger(int id, long def, long min, long max)
    {
        // An id not returned by addPropertyDesc makes ArrayList.get throw
        // IndexOutOfBoundsException. The values replace any earlier ones on that descriptor.
        EffectPropDesc prop = properties.get(id);
        prop.setInteger(def, min, max);
    }

    public void setFloat(int id, double def, double min, double max)
    {
        EffectPropDesc prop = properties.get(id);
        prop.setFloat(def, min, max);
    }

    public void setVec2(int id, float x, float y)
    {
        EffectPropDesc prop = properties.get(id);
        // The vector setters wrap the components in a new vector object before storing it.
        AmVec2 aVec2 = new AmVec2(x, y);
        prop.setVec2(aVec2);
    }

    public void setVec3(int id, float x, float y, float z)
    {
        EffectPropDesc prop = properties.get(id);
        AmVec3 aVec3 = new AmVec3(x, y, z);
        prop.setVec3(aVec3);
    }

    public void setVec4(int id, float x, float y, float z, float w)
    {
        EffectPropDesc prop = properties.get(id);
        AmVec4 aVec4 = new AmVec4(x, y, z, w);
        prop.setVec4(aVec4);
    }

    public void setString(int id, String def)
    {
        EffectPropDesc prop = properties.get(id);
        prop.setString(def);
    }
}
