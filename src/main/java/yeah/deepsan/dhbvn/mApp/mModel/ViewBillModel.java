/*
 * Carries the details of one bill and its transaction as strings, with plain getters and setters.
 * Because it is Serializable, an instance can be put into an Intent extra or a Bundle and rebuilt
 * on the other side. That works because every field is a String, which is itself serializable.
 */
package yeah.deepsan.dhbvn.mApp.mModel;

import java.io.Serializable;

/**
 * No constructor is declared, so every field starts as null until its setter runs; setters store
 * values as given, without trimming or validation.
 */
public class ViewBillModel implements Serializable {
    private String ReferenceID;
    private String TransactionID;
    private String TransactionType;
    private String Name;
    private String AccountNo;
    private String Address;
    private String BillNo;
    private String BillDate;
    /**
     * Cash and cheque due dates are kept side by side, and neither is derived from the other.
     */
    private String CashDueDate;
    private String ChequeDueDate;
    /**
     * Gross amount, surcharge and net amount are independent text values; nothing here computes
     * one from the others, so they agree only if the caller sets them that way.
     */
    private String GrossAmount;
    private String Surcharge;
    private String NetAmount;
    private String Stamp;
    private String Amount;

    public String getReferenceID() {
        return ReferenceID;
    }

    public void setReferenceID(String referenceID) {
        this.ReferenceID = referenceID;
    }

    public String getTransactionID() {
        return TransactionID;
    }

    public void setTransactionID(String transactionID) {
        this.TransactionID = transactionID;
    }

    public String getTransactionType() {
        return TransactionType;
    }

    public void setTransactionType(String transactionType) {
        this.TransactionType = transactionType;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getAccountNo() {
        return AccountNo;
    }

    public void setAccountNo(String accountNo) {
        this.AccountNo = accountNo;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        this.Address = address;
    }

    public String getBillNo() {
        return BillNo;
    }

    public void setBillNo(String billNo) {
        this.BillNo = billNo;
    }

    public String getBillDate() {
        return BillDate;
    }

    public void setBillDate(String billDate) {
        this.BillDate = billDate;
    }

    public String getCashDueDate() {
        return CashDueDate;
    }

    public void setCashDueDate(String cashDueDate) {
        this.CashDueDate = cashDueDate;
    }

    public String getChequeDueDate() {
        return ChequeDueDate;
    }

    public void setChequeDueDate(String chequeDueDate) {
        this.ChequeDueDate = chequeDueDate;
    }

    public String getGrossAmount() {
        return GrossAmount;
    }

    public void setGrossAmount(String grossAmount) {
        this.GrossAmount = grossAmount;
    }

    public String getSurcharge() {
        return Surcharge;
    }

    public void setSurcharge(String surcharge) {
        this.Surcharge = surcharge;
    }

    public String getNetAmount() {
        return NetAmount;
    }

    public void setNetAmount(String netAmount) {
        this.NetAmount = netAmount;
    }

    public String getStamp() {
        return Stamp;
    }

    public void setStamp(String stamp) {
        this.Stamp = stamp;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        this.Amount = amount;
    }
}
