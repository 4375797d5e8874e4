/*
 * Serializable bundle of one person's name fields, password, ID card number and image URLs,
 * contact details, financial profile and employment data, plus int flags for acknowledgements and
 * declarations.
 */
package peltetix.niuniu.bean;

import java.io.Serializable;

public class PersonInfo implements Serializable {
    public String surname;
    public String name;
    public String spellSurname;
    public String spellName;
    public String ackSignedBy;
    public String password;
    public int sex;
    /**
     * These is... fields and sex are ints rather than booleans, so any integer can be stored;
     * nothing here restricts their range.
     */
    public int isGovernor;
    public int isShareHolder;
    public int isUsCitizen;
    public int isFinra;
    public int isTaxPayer;
    public int isDisclosureAck;
    public int isDisclosureRule14b;
    public int isAckCustomer;
    public int isAckMarketData;
    public int isAckSweep;
    public String idCard;
    public String nickName;
    public String risk;
    public String annualIncome;
    public String totalAssets;
    public String netAssets;
    public String investTarget;
    public String address;
    public String eMail;
    public String investExp;
    public String nation;
    public String employSituation;
    public String industry;
    public String employerCompany;
    public String idCardPosUrl;
    public String idCardNegUrl;
}
