/*
 * Holds one entry of a history list as plain strings, each with a getter and setter that store and
 * return the value with no checks or conversion.
 */
package yeah.deepsan.dhbvn.mApp.mModel;

public class HistoryModel {
    /**
     * Fields are package-private and stay null until set. Dates and the amount remain text exactly
     * as given, so any formatting, sorting or arithmetic falls to the caller.
     */
    String SNo;
    String ReferenceID;
    String TransactionID;
    String BillNumber;
    String Amount;
    String BillDate;
    String ReceiptDate;
    String BillCycle;
    String DueDate;

    public String getSNo() {
        return SNo;
    }

    public void setSNo(String SNo) {
        this.SNo = SNo;
    }

    public String getReferenceID() {
        return ReferenceID;
    }

    public void setReferenceID(String referenceID) {
        ReferenceID = referenceID;
    }

    public String getTransactionID() {
        return TransactionID;
    }

    public void setTransactionID(String transactionID) {
        TransactionID = transactionID;
    }

    public String getBillNumber() {
        return BillNumber;
    }

    public void setBillNumber(String billNumber) {
        BillNumber = billNumber;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getBillDate() {
        return BillDate;
    }

    public void setBillDate(String billDate) {
        BillDate = billDate;
    }

    public String getReceiptDate() {
        return ReceiptDate;
    }

    public void setReceiptDate(String receiptDate) {
        ReceiptDate = receiptDate;
    }

    public String getBillCycle() {
        return BillCycle;
    }

    public void setBillCycle(String billCycle) {
        BillCycle = billCycle;
    }

    public String getDueDate() {
        return DueDate;
    }

    public void setDueDate(String dueDate) {
        DueDate = dueDate;
    }
}
