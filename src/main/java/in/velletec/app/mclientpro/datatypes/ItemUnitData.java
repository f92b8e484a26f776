/*
 * Plain holder for one item unit: its id, name, type and whether it is the main unit, all set by
 * the constructor.
 */
package in.velletec.app.mclientpro.datatypes;

public class ItemUnitData{
    public int id;
    public String unitName,unitType;
    public boolean isMainUnit;

    public ItemUnitData(int id, String unitName, String unitType, boolean isMainUnit) {
        this.id = id;
        this.unitName = unitName;
        this.unitType = unitType;
        this.isMainUnit = isMainUnit;
    }
}
