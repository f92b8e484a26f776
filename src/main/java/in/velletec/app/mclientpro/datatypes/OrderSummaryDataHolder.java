/*
 * Serializable holder for one order-list row, with its date split into day, month and year.
 */
package in.velletec.app.mclientpro.datatypes;

import java.io.Serializable;

public class OrderSummaryDataHolder implements Serializable {
    public int id,itemCount,serverStatus,delvAdd,status;
    public double amount;
    public String day,month,year,voucherNo;
}
