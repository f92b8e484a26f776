/*
 * Serializable row holder for the item and group list. The constructor starts names, flags and
 * units blank and numbers at zero, except stockUpdated, which starts as "Yes".
 */
package in.velletec.app.mclientpro.datatypes;

import java.io.Serializable;

public class ItemListDataHolder  implements Serializable {
    public int id,parent,itemCount,unitId,rateCount,qtyUnitId;
    public String LocalName,DisplayName,isGrp,imageUrl,stockUpdated,unit;
    public double rate,qty;

        public ItemListDataHolder(){
        LocalName = "";
        parent = 0;
        isGrp="";
        itemCount = 0;
        imageUrl = "";
        stockUpdated = "Yes";
        rate = 0;
        unit = "";
        unitId = 0;
        rateCount=0;
        qty = 0;
        qtyUnitId = 0;
    }
}
