/*
 * Holder for one order's header fields plus its detail and ledger lines, each line an
 * insertion-ordered map from string keys to string values.
 */
package in.velletec.app.mclientpro.datatypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OrderTransactionData {
    public int itemCount,customerId,partyId,deliveryAddress,MobileID;
    public double amount;
    public String paymentRef,paymentMode,voucherDate,narration;
    public ArrayList<LinkedHashMap<String, String>> details;
    public ArrayList<LinkedHashMap<String, String>> ledger;
}
