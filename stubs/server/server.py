# Stand-in for the company's mClientPro server, for tries and tests on this machine only.
# It is not the real server: it keeps a small made-up data set (data.json) in memory, answers the
# calls of network.MClientProApi with the JSON shapes of network.APIResponse, and as a licence
# server it refuses every activation request.
#
#   python3 stubs/server/server.py --port 8085 [--data stubs/server/data.json]
#
# Binds 127.0.0.1 only, prints "listening on http://127.0.0.1:PORT/" once ready (PORT 0 picks a
# free port) and serves until killed. Calls are routed by the last path segment, case-insensitive,
# so any prefix works (e.g. /mcleintpro/Android/User/userlogin.aspx).
#
# The company's office changes an order's status on the running replacement with its own call,
# which the app never makes (status -1 cancelled, 0 pending, 1 confirmed, 2 dispatched or ready
# for pick-up, 3 delivered; reason is kept for a cancel; the updated date is set to now):
#
#   curl -d 'vchNumber=SO-000004&status=-1&reason=Out of stock' http://127.0.0.1:8085/office/SetOrderStatus
#
# Python 3 standard library only.

import argparse
import json
import sys
import threading
from datetime import date, datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, unquote, urlsplit

# Status codes of network.Response / Response2.
SUCCESS, FAILED, NOT_ACTIVATED, ALREADY_REGISTERED, MISSING_PARAMETER = 200, 201, 202, 205, 403
STAMP = "%Y-%m-%d %H:%M:%S"
MAX_BODY = 1 << 20

# Reply field names, exactly as the app's reply classes declare them.
ITEM_FIELDS = ("ID", "AltUnit", "MainUnit", "CategoryID", "GroupID", "CGST", "SGST", "IGST", "VAT",
               "Cess", "KFCess", "StockUpdated", "Alias", "Active", "ItemName", "Image", "Denom",
               "Conversion", "LocalName")
GROUP_FIELDS = ("ID", "Under", "GroupName", "LocalName")
CATEGORY_FIELDS = ("ID", "Under", "Category", "LocalName")
UNIT_FIELDS = ("ID", "NoDP", "FirstU", "SecU", "UnitName", "UnitType", "Conversion")
PRICE_FIELDS = ("Unit", "ItemID", "Rate", "QtyF", "QtyT", "AppDate")
BILL_FIELDS = ("ID", "Amount", "BillDate", "BillName", "DueDate")
ADDRESS_FIELDS = ("ID", "AddressType", "Address1", "Address2", "Address3", "City", "Pin",
                  "Latitude", "Longitude", "Accuracy")
ORDER_FIELDS = ("ID", "MobileID", "Status", "DeleveryAddress", "items", "Amount", "VchNumber",
                "VchDate", "Narration", "PaymentMode", "PaymentRef", "ReasonForCancel", "UpdatedDate")
LINE_FIELDS = ("ID", "SOID", "ItemID", "QtyUnit", "QtyMS", "QtyMF", "QtyAS", "QtyAF", "Amount",
               "RateInc", "Rate", "Total", "VAT", "CGST", "SGST", "IGST", "CESS", "KFCESS", "QtyStr",
               "RateIncStr", "RateStr", "ItemName")
MESSAGE_FIELDS = ("ID", "ReadStatus", "Message", "MsgDate", "ReadDate", "mType")


class Refusal(Exception):
    """A failure reply: the call is answered with this status and message, nothing is changed."""

    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def pick(record, fields, **extra):
    return {**{name: record.get(name) for name in fields}, **extra}


def now():
    return datetime.now().strftime(STAMP)


def next_id(rows):
    return max((row["ID"] for row in rows), default=0) + 1


def need(fields, *names):
    for name in names:
        if not fields.get(name, "").strip():
            raise Refusal(MISSING_PARAMETER, f"Missing parameter: {name}")
    return [fields[name].strip() for name in names]


def as_int(value, name):
    text = "" if value is None else str(value).strip()
    if not text:
        return 0
    try:
        return int(float(text)) if "." in text else int(text)
    except (ValueError, OverflowError):
        raise Refusal(FAILED, f"Invalid {name}: {text!r}") from None


def as_num(value, name):
    text = "" if value is None else str(value).strip()
    try:
        return float(text) if text else 0.0
    except ValueError:
        raise Refusal(FAILED, f"Invalid {name}: {text!r}") from None


def as_stamp(text, name):
    text = (text or "").strip()
    for fmt in ("%Y-%m-%d %H:%M:%S.%f", STAMP, "%Y-%m-%d"):
        try:
            return datetime.strptime(text, fmt)
        except ValueError:
            pass
    raise Refusal(FAILED, f"Invalid {name}: {text!r}")


class Shop:
    """The company's data and the calls that read and change it. Callers hold self.lock."""

    def __init__(self, data):
        self.d = data
        self.lock = threading.Lock()

    # ---- lookups -------------------------------------------------------------------------

    def party(self, value, name="partyId"):
        party_id = as_int(value, name)
        for party in self.d["parties"]:
            if party["ID"] == party_id:
                return party
        raise Refusal(FAILED, f"Unknown party: {party_id}")

    def by_user_name(self, user_name):
        return next((p for p in self.d["parties"] if p["UserName"].lower() == user_name.lower()), None)

    def price_list(self, price_id):
        return next((pl for pl in self.d["priceLists"] if pl["ID"] == price_id), None)

    def check_customer(self, value, name="customerId"):
        # The app sends the CustId that activation would have stored: empty (or 0) before that.
        cust_id = as_int(value, name)
        if cust_id not in (0, self.d["company"]["CustId"]):
            raise Refusal(FAILED, f"Unknown customer: {cust_id}")

    def balances(self, party):
        today = date.today().isoformat()
        bills = sum(b["Amount"] for b in party["bills"])
        overdue = sum(b["Amount"] for b in party["bills"] if b["DueDate"] < today)
        return round(bills - party["OnAccount"], 2), round(overdue, 2)

    def max_so_no(self, party):
        # The app numbers its orders locally (OrderMaster._id = MobileID) and seeds the counter
        # with this, so it is the highest MobileID the party has sent.
        return max((o["MobileID"] for o in self.d["orders"] if o["PartyID"] == party["ID"]), default=0)

    def party_reply(self, party, message):
        price_list = self.price_list(party["Price"]) or {}
        closing, _ = self.balances(party)
        view = pick(party, ("ID", "Price", "State", "Country", "UserName", "Password",
                            "ContactPerson", "Address1", "Address2", "Address3", "City", "Email",
                            "Mobile", "RegNo", "Tax_Type", "PartyName"),
                    CustID=self.d["company"]["CustId"],
                    PricingType=price_list.get("PricingType", ""),
                    PriceListName=price_list.get("Name", ""),
                    PriceListDesc=price_list.get("Desc", ""),
                    OpeningBalance=f"{party['OpeningBalance']:.2f}",
                    ClosingBalance=f"{closing:.2f}")
        return {"message": message, "data": [view], "data1": [{"maxSoNo": self.max_so_no(party)}]}

    # ---- licence -------------------------------------------------------------------------

    def activation(self, fields):
        # Always refused, whatever is sent: no licence data, nothing the app could store.
        return {"status": NOT_ACTIVATED, "data": [], "data1": [],
                "message": "Activation refused: this stand-in server issues no licences"}

    # ---- users ---------------------------------------------------------------------------

    def sign_up(self, fields):
        party_name, user_name, password = need(fields, "partyName", "userName", "password")
        if self.by_user_name(user_name):
            raise Refusal(ALREADY_REGISTERED, f"User name {user_name!r} is already registered")
        self.d["parties"].append({
            "ID": next_id(self.d["parties"]), "PartyName": party_name, "UserName": user_name,
            "Password": password, "ContactPerson": "", "Address1": "", "Address2": "",
            "Address3": "", "City": "", "Country": 0, "State": 0,
            "Email": fields.get("email", "").strip(), "Mobile": fields.get("phone", "").strip(),
            "RegNo": "", "Tax_Type": "Unregistered", "Price": self.d["company"]["DefaultPriceList"],
            "OpeningBalance": 0, "OnAccount": 0, "bills": []})
        return {"message": "Registration successful, please sign in"}

    def login(self, fields):
        user_name, password = need(fields, "userName", "password")
        party = self.by_user_name(user_name)
        if party is None or party["Password"] != password:
            raise Refusal(FAILED, "Invalid user name or password")
        party["FirebaseToken"] = fields.get("firebaseToken", "")
        return self.party_reply(party, "Login successful")

    def update_profile(self, fields):
        _, party_name, user_name, password = need(fields, "userId", "partyName", "userName", "password")
        party = self.party(fields["userId"], "userId")
        other = self.by_user_name(user_name)
        if other is not None and other is not party:
            raise Refusal(ALREADY_REGISTERED, f"User name {user_name!r} is already registered")
        country = as_int(fields.get("country", party["Country"]), "country")
        state = as_int(fields.get("state", party["State"]), "state")
        if country and not any(c["ID"] == country for c in self.d["countries"]):
            raise Refusal(FAILED, f"Unknown country: {country}")
        if state and not any(s["ID"] == state and country in (0, s["Country"]) for s in self.d["states"]):
            raise Refusal(FAILED, f"Unknown state {state} for country {country}")
        tax_type = fields.get("taxType", "").strip() or party["Tax_Type"]
        reg_no = fields.get("registerNo", party["RegNo"]).strip()
        if tax_type == "Regular" and not reg_no:
            raise Refusal(MISSING_PARAMETER, "Missing parameter: registerNo")
        party.update(PartyName=party_name, UserName=user_name, Password=password,
                     Country=country, State=state, Tax_Type=tax_type, RegNo=reg_no,
                     **{key: fields[name].strip() for key, name in (
                         ("Address1", "address1"), ("Address2", "address2"),
                         ("Address3", "address3"), ("City", "city"), ("Email", "email"),
                         ("Mobile", "phone"), ("ContactPerson", "contactPerson")) if name in fields})
        return self.party_reply(party, "Profile updated")

    # ---- getmasterdata.aspx --------------------------------------------------------------

    def master_data(self, fields):
        kind = need(fields, "type")[0].upper()
        handler = {
            "STATEANDCOUNTRY": self.countries, "ITEMMASTER": self.item_master,
            "OTHERMASTER": self.other_master, "OUTSTANDING": self.outstanding,
            "GETDELIVERYADDRESS": self.addresses, "DELETEDELIVERYADDRESS": self.delete_address,
            "GETSALESORDERSTATUS": self.order_status, "GETMESSAGEDETAILS": self.messages,
            "SENDMESSAGE": self.send_message}.get(kind)
        if handler is None:
            raise Refusal(FAILED, f"Unknown type: {kind}")
        return handler(fields)

    def countries(self, fields):
        return {"message": "OK", "data": self.d["countries"], "data1": self.d["states"]}

    def item_master(self, fields):
        # lastSync is the app's own "yyyy-MM-dd HH:mm:ss.SSS" stamp of its previous item sync.
        since = as_stamp(fields["lastSync"], "lastSync") if fields.get("lastSync", "").strip() else datetime.min
        changed = [pick(i, ITEM_FIELDS) for i in self.d["items"] if as_stamp(i["Updated"], "Updated") > since]
        return {"message": f"{len(changed)} item(s) changed", "data": changed}

    def other_master(self, fields):
        price_list = self.price_list(as_int(fields.get("priceId"), "priceId")) or {"rates": []}
        return {"message": "OK",
                "data": [pick(g, GROUP_FIELDS) for g in self.d["groups"]],
                "data1": [pick(c, CATEGORY_FIELDS) for c in self.d["categories"]],
                "data2": [pick(u, UNIT_FIELDS) for u in self.d["units"]],
                "data3": [pick(r, PRICE_FIELDS) for r in price_list["rates"]]}

    def outstanding(self, fields):
        party = self.party(need(fields, "partyId")[0])
        closing, overdue = self.balances(party)
        return {"message": "OK", "data": [pick(b, BILL_FIELDS) for b in party["bills"]],
                "data1": [{"PartyID": party["ID"], "AccVal": party["OnAccount"],
                           "Closing": closing, "Overdue": overdue}]}

    def addresses(self, fields):
        party = self.party(need(fields, "partyId")[0])
        return {"message": "OK", "data": [pick(a, ADDRESS_FIELDS) for a in self.d["addresses"]
                                          if a["PartyID"] == party["ID"]]}

    def delete_address(self, fields):
        party = self.party(need(fields, "partyId", "masterID")[0])
        address_id = as_int(fields["masterID"], "masterID")
        address = next((a for a in self.d["addresses"]
                        if a["ID"] == address_id and a["PartyID"] == party["ID"]), None)
        if address is None:
            raise Refusal(FAILED, f"Unknown delivery address: {address_id}")
        self.d["addresses"].remove(address)
        return {"message": "Address deleted", "data": []}

    def order_status(self, fields):
        party = self.party(need(fields, "partyId")[0])
        last_id = as_int(fields.get("lastID"), "lastID")
        # The app replaces each order it gets, so besides the new ones it gets those whose status
        # can still change (0 pending, 1 confirmed, 2 dispatched), and once more those the office
        # has closed (3 delivered, -1 cancelled) since.
        orders = sorted((o for o in self.d["orders"] if o["PartyID"] == party["ID"] and (
            o["ID"] > last_id or o["Status"] in (0, 1, 2) or o.get("Closed"))), key=lambda o: o["ID"])
        for o in orders:
            o.pop("Closed", None)
        return {"message": f"{len(orders)} order(s)",
                "data": [pick(o, ORDER_FIELDS) for o in orders],
                "data1": [pick(line, LINE_FIELDS, SOID=o["ID"], Total=round(
                    line["Amount"] + line["CGST"] + line["SGST"] + line["IGST"] + line["VAT"]
                    + line["CESS"] + line["KFCESS"], 2)) for o in orders for line in o["lines"]],
                "data2": [pick(led, ("ID", "Amount", "LedgerName"), SOID=o["ID"])
                          for o in orders for led in o["ledgers"]]}

    def messages(self, fields, note="OK"):
        party = self.party(need(fields, "partyId")[0])
        last_id = as_int(fields.get("lastID"), "lastID")
        return {"message": note, "data": [pick(m, MESSAGE_FIELDS) for m in self.d["messages"]
                                          if m["PartyID"] == party["ID"] and m["ID"] > last_id]}

    def send_message(self, fields):
        party = self.party(need(fields, "partyId", "message")[0])
        as_int(fields.get("lastID"), "lastID")
        self.d["messages"].append({"ID": next_id(self.d["messages"]), "PartyID": party["ID"],
                                   "mType": "OUT", "Message": fields["message"].strip(),
                                   "MsgDate": now(), "ReadDate": "", "ReadStatus": 0})
        # Everything after the app's lastID, so the new message and any not yet fetched.
        return self.messages(fields, "Message sent")

    # ---- managedeliveryAddress.aspx ------------------------------------------------------

    def manage_address(self, fields):
        party = self.party(need(fields, "userId", "address1", "city")[0], "userId")
        address_id = as_int(fields.get("uId"), "uId")
        values = {key: fields.get(name, "").strip() for key, name in (
            ("AddressType", "addressType"), ("Address1", "address1"), ("Address2", "address2"),
            ("Address3", "address3"), ("City", "city"), ("Pin", "pin"), ("Latitude", "latitude"),
            ("Longitude", "longitude"), ("Accuracy", "accuracy"))}
        values["AddressType"] = values["AddressType"] or "Other"
        if address_id == 0:
            address = {"ID": next_id(self.d["addresses"]), "PartyID": party["ID"]}
            self.d["addresses"].append(address)
        else:
            address = next((a for a in self.d["addresses"]
                            if a["ID"] == address_id and a["PartyID"] == party["ID"]), None)
            if address is None:
                raise Refusal(FAILED, f"Unknown delivery address: {address_id}")
        address.update(values)
        return {"message": "Address saved", "data": [pick(address, ADDRESS_FIELDS)]}

    # ---- ImportSalesOrder.aspx (Response2 shape: Status / Message / ID) ------------------

    def import_orders(self, fields):
        try:
            sent = json.loads(need(fields, "data")[0])
        except json.JSONDecodeError as e:
            raise Refusal(FAILED, f"data is not JSON: {e}") from None
        sent = [sent] if isinstance(sent, dict) else sent
        if not isinstance(sent, list) or not sent or not all(isinstance(o, dict) for o in sent):
            raise Refusal(FAILED, "data must be a non-empty JSON array of orders")
        # Everything is checked before anything is stored, so a bad order stores nothing.
        built = [self.build_order(o) for o in sent]
        stored = None
        for order in built:
            stored = next((o for o in self.d["orders"] if o["PartyID"] == order["PartyID"]
                           and o["MobileID"] == order["MobileID"]), None)  # sent again
            if stored is None:
                order["ID"] = next_id(self.d["orders"])
                order["VchNumber"] = f"{self.d['company']['VoucherPrefix']}{order['ID']:06d}"
                for key in ("lines", "ledgers"):
                    first = next_id([row for o in self.d["orders"] for row in o[key]])
                    for row_id, row in enumerate(order[key], first):
                        row["ID"] = row_id
                self.d["orders"].append(order)
                stored = order
        return {"status": SUCCESS, "message": stored["VchNumber"], "ID": stored["ID"]}

    def build_order(self, sent):
        self.check_customer(sent.get("customerId"), "customerId")
        party = self.party(sent.get("partyId"))
        mobile_id = as_int(sent.get("MobileID"), "MobileID")
        if mobile_id <= 0:
            raise Refusal(MISSING_PARAMETER, "Missing parameter: MobileID")
        address = as_int(sent.get("deliveryAddress"), "deliveryAddress")
        if address > 0 and not any(a["ID"] == address and a["PartyID"] == party["ID"]
                                    for a in self.d["addresses"]):
            raise Refusal(FAILED, f"Unknown delivery address: {address}")
        details = sent.get("details")
        if not isinstance(details, list) or not details or not all(isinstance(d, dict) for d in details):
            raise Refusal(FAILED, "An order needs at least one line in details")
        vat_company = self.d["company"]["TaxType"] == "VAT"
        lines = []
        for d in details:
            item_id = as_int(d.get("itemId"), "itemId")
            item = next((i for i in self.d["items"] if i["ID"] == item_id), None)
            if item is None:
                raise Refusal(FAILED, f"Unknown item: {item_id}")
            n = {key: as_num(d.get(name), name) for key, name in (
                ("QtyMF", "qtyMF"), ("QtyMS", "qtyMS"), ("QtyAF", "qtyAF"), ("QtyAS", "qtyAS"),
                ("Rate", "rate"), ("RateInc", "rateInc"), ("CGST", "cgstAmt"), ("SGST", "sgstAmt"),
                ("CESS", "cessAmt"), ("KFCESS", "kfcAmt"), ("Amount", "totalAmount"))}
            tax = as_num(d.get("taxAmount"), "taxAmount")
            split = n["CGST"] + n["SGST"] > 0
            lines.append({**n, "ID": 0, "ItemID": item_id, "QtyUnit": as_int(d.get("unit"), "unit"),
                          "ItemName": d.get("itemName") or item["ItemName"],
                          "VAT": tax if vat_company else 0.0,
                          "IGST": 0.0 if vat_company or split else tax,
                          "QtyStr": d.get("quantityString") or "", "RateStr": d.get("rateString") or "",
                          "RateIncStr": d.get("rateIncString") or ""})
        ledgers = [{"ID": 0, "LedgerName": str(led.get("ledgerName") or "").strip(),
                    "Amount": as_num(led.get("Amount"), "Amount")}
                   for led in sent.get("ledger") or [] if isinstance(led, dict)
                   and str(led.get("ledgerName") or "").strip()]  # skips the app's empty placeholder
        vch_date = str(sent.get("voucherDate") or "").strip() or now()
        as_stamp(vch_date, "voucherDate")
        return {"PartyID": party["ID"], "MobileID": mobile_id, "VchDate": vch_date,
                "Amount": as_num(sent.get("amount"), "amount"),
                "items": as_int(sent.get("itemCount"), "itemCount") or len(lines),
                "Narration": sent.get("narration") or "", "PaymentMode": sent.get("paymentMode") or "COD",
                "PaymentRef": sent.get("paymentRef") or "", "DeleveryAddress": address, "Status": 0,
                "ReasonForCancel": "", "UpdatedDate": now(), "lines": lines, "ledgers": ledgers}

    # ---- the company's office: its own call, not one of the app's ----------------------

    def set_order_status(self, fields):
        vch_number, status = need(fields, "vchNumber", "status")
        order = next((o for o in self.d["orders"] if o["VchNumber"].lower() == vch_number.lower()), None)
        if order is None:
            raise Refusal(FAILED, f"Unknown order: {vch_number}")
        status = as_int(status, "status")
        if status not in (-1, 0, 1, 2, 3):
            raise Refusal(FAILED, f"Invalid status: {status}")
        order.update(Status=status, UpdatedDate=now(), Closed=status in (-1, 3),
                     ReasonForCancel=(fields.get("reason") or "").strip() if status == -1 else "")
        return {"message": f"{order['VchNumber']}: status {status}", "data": [pick(order, ORDER_FIELDS)]}


# Last path segment (lower case) -> (Shop method, reply shape). Shape 2 is network.Response2.
ROUTES = {
    "activationauth.aspx": ("activation", 1), "mclientauth.aspx": ("activation", 1),
    "usersignup.aspx": ("sign_up", 1), "userlogin.aspx": ("login", 1),
    "updateuserprofile.aspx": ("update_profile", 1), "getmasterdata.aspx": ("master_data", 1),
    "managedeliveryaddress.aspx": ("manage_address", 1), "importsalesorder.aspx": ("import_orders", 2),
    "setorderstatus": ("set_order_status", 1),
}


class Handler(BaseHTTPRequestHandler):
    shop = None  # set in main()

    def do_GET(self):
        self.handle_call()

    def do_POST(self):
        self.handle_call()

    def handle_call(self):
        url = urlsplit(self.path)
        segments = [unquote(s) for s in url.path.split("/") if s]
        route = ROUTES.get(segments[-1].lower()) if segments else None
        if route is None:
            return self.send(404, b"not found", "text/plain")
        method, shape = route
        try:
            fields = self.read_fields(url.query)
            with self.shop.lock:
                if method not in ("activation", "set_order_status"):
                    self.shop.check_customer(fields.get("customerId"))
                reply = getattr(self.shop, method)(fields)
            reply = {"status": reply.pop("status", SUCCESS), **reply}
        except Refusal as r:
            reply = {"status": r.status, "message": r.message}
        except Exception as e:  # a failure reply, never a dropped connection
            reply = {"status": FAILED, "message": f"Server error: {type(e).__name__}: {e}"}
        if shape == 2:
            reply = {"Status": reply.pop("status"), "Message": reply.pop("message"), **reply}
        self.send(200, json.dumps(reply).encode(), "application/json; charset=utf-8")

    def read_fields(self, query):
        try:
            length = int(self.headers.get("Content-Length") or 0)
        except ValueError:
            raise Refusal(FAILED, "Invalid Content-Length") from None
        if length > MAX_BODY:
            raise Refusal(FAILED, "Request body too large")
        try:
            body = self.rfile.read(length).decode("utf-8") if length > 0 else ""
        except UnicodeDecodeError:
            raise Refusal(FAILED, "Request body is not UTF-8") from None
        fields = {}
        for text in (query, body):
            for name, values in parse_qs(text, keep_blank_values=True).items():
                fields[name] = values[0]
        return fields

    def send(self, code, body, content_type):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the company's mClientPro server")
    parser.add_argument("--port", type=int, required=True, help="port on 127.0.0.1 (0: any free port)")
    parser.add_argument("--data", default=str(Path(__file__).with_name("data.json")), help="data file")
    args = parser.parse_args()
    try:
        with open(args.data, encoding="utf-8") as f:
            Handler.shop = Shop(json.load(f))
    except (OSError, ValueError, KeyError) as e:
        parser.error(f"cannot load {args.data}: {e!r}")
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print(f"listening on http://127.0.0.1:{server.server_address[1]}/", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())
