/*
 * Gson target types for the server's JSON replies. MClientProApi names one of the outer classes as
 * the result of each call, and Gson fills the public fields whose names match the JSON keys
 * exactly. Changing a field's name or letter case therefore stops that key from being read, and no
 * error is raised. Status and message come through the Response base, and row sets arrive as
 * arrays named data, data1, data2 and data3, each holding its own nested row type.
 */
package in.velletec.app.mclientpro.network;

import java.util.ArrayList;

public class APIResponse {

    /**
     * Adds nothing to Response, so a signUp caller gets only status and message.
     */
    public static class SignUp extends Response{}

    public static class ActivationAuth extends Response {



        public static class ActivationAuthData{

            public String DBPassword,DBUser,DBServer,DBName,CustomerName,
                          ExpiryDate,MaxUsers,Address1,Address2,Address3,TaxType,
                          Mobile,Email,Country,State,Photo;
            /**
             * itemlistBy starts at 1 because Gson builds these objects through the implicit
             * no-argument constructor. The initializer runs, so 1 remains when the reply has no
             * itemlistBy key.
             */
            public int KFCApplicable,NoDp,taxStatus,itemlistBy=1;
            public int CustId;


        }

        public static class CustomerBankData{

            public int CustID;
            public String Code,AccName,AccNo,BankName,BranchName,IFSCCode ,UPIName,   UPIAddress,Currency;

        }

        /**
         * Filled from the JSON array "data", while data1 takes the bank rows from the same reply.
         * Either list stays null if its key is absent.
         */
        public ArrayList<ActivationAuthData> data;

        public ArrayList<CustomerBankData> data1;
    }

    /**
     * Both userLogin and editUserProfile return this type, so both calls share this reply shape.
     */
    public static class UsereLogin extends Response {


        public static class UserLoginData{

            public int ID,CustID,Price,State,Country;
            public String UserName,Password,ContactPerson,
                            Address1, Address2, Address3, City ,
                            Email ,Mobile ,RegNo ,
                            Tax_Type ,PricingType,PriceListName,
                            PriceListDesc,OpeningBalance,PartyName,
                            ClosingBalance;


        }

        public static class MaxSalesOrderNoData{

            public int maxSoNo;


        }


        public ArrayList<UserLoginData> data;
        public ArrayList<MaxSalesOrderNoData> data1;

    }

    public static class CountryState extends Response {


        public static class CountryData{

            public int ID;
            public String CountryName;


        }

        public static class StateData{

            public int ID,Country;
            public String State,StateCode;


        }


        public ArrayList<CountryData> data;
        public ArrayList<StateData> data1;

    }

    public static class ItemMaster extends Response {


        public static class ItemMasterData{
            public int ID,AltUnit,MainUnit,CategoryID,GroupID;
            public double CGST,SGST,IGST,VAT,Cess,KFCess;
            public String StockUpdated,Alias,Active,ItemName,Image,Denom,Conversion,LocalName;

        }

        public ArrayList<ItemMasterData> data;
    }

    public static class OtherMaster extends Response {


        public static class GroupMaster{

            public int ID,Under;
            public String GroupName,LocalName;


        }
        public static class CategoryMaster{

            public int ID,Under;
            public String Category,LocalName;

        }
        public static class UnitMaster{

            public int ID,NoDP,FirstU,SecU;
            public String UnitName,UnitType;
            public double Conversion;

        }

        public static class PriceListMaster{

            public int Unit,ItemID;
            public double Rate,QtyF,QtyT;
            public String AppDate;

        }

        /**
         * The four arrays of one OTHERMASTER reply, in a fixed key order: groups, categories,
         * units, then price-list rows.
         */
        public ArrayList<GroupMaster> data;
        public ArrayList<CategoryMaster> data1;
        public ArrayList<UnitMaster> data2;
        public ArrayList<PriceListMaster> data3;
    }

    public static class OutstandingResponse extends Response {


        public static class OutstandingMaster{

            public int PartyID;
            public double AccVal,Closing,Overdue;

        }
        public static class OutstandingDetails{

            public int ID;
            public double Amount;
            public String BillDate,BillName,DueDate;

        }

        /**
         * Here data holds the per-bill rows and data1 the per-party totals. That is the reverse of
         * the order in which the nested classes are declared.
         */
        public ArrayList<OutstandingDetails> data;
        public ArrayList<OutstandingMaster> data1;
    }

    // Delivery Address
    public static class ManageDeliveryAddress extends Response {


        public static class ManageDeliveryAddressData{

            public int ID;
            public String AddressType,Address1,Address2,Address3,City,Pin,
                    Latitude,Longitude,Accuracy;

        }

        /**
         * Shared by the address save, list and delete calls.
         */
        public ArrayList<ManageDeliveryAddressData> data;
    }

    // Sync Sales Order
    public static class SyncSalesOrder extends Response2 {
        /**
         * Parsed from the ImportSalesOrder.aspx reply. Unlike its siblings, this class extends
         * Response2 rather than Response.
         */
        public int ID;
    }

    // Sales Order Status
    public static class SyncSalesOrderStatus extends Response {


        public static class SalesOrderMaster{
            public int ID,MobileID,Status,DeleveryAddress,items;
            public double Amount;
            public String  VchNumber,   VchDate,   Narration,   PaymentMode,   PaymentRef,
                           ReasonForCancel,   UpdatedDate;

            public SalesOrderMaster() {

                this.MobileID = 0;

            }
        }

        public static class SalesOrderDetails{
            public int ID,SOID,ItemID,QtyUnit;
            public double QtyMS,QtyMF,QtyAS,QtyAF,Amount,RateInc,Rate,Total,VAT,CGST,SGST,IGST,CESS,KFCESS;
            public String QtyStr,RateIncStr	,RateStr,ItemName;


        }

        public static class SalesOrderLedgers{
            public int  ID,SOID;
            public	double Amount;
            public String  LedgerName;


        }


        /**
         * The three arrays of a GETSALESORDERSTATUS reply: order headers, item lines and ledger
         * lines.
         */
        public ArrayList<SalesOrderMaster> data;
        public ArrayList<SalesOrderDetails> data1;
        public ArrayList<SalesOrderLedgers> data2;
    }

    // Message Details
    public static class GetMessageDetails extends Response {


        public static class GetMessageDetailsData{

            public int ID,ReadStatus;
            public String Message,MsgDate,ReadDate,mType;


        }

        /**
         * Used both when messages are fetched and when one is sent.
         */
        public ArrayList<GetMessageDetailsData> data;
    }


}
