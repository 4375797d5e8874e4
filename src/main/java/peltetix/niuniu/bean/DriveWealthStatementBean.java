/*
 * Holds a statement's fileKey, address and name as strings.
 */
package peltetix.niuniu.bean;

public class DriveWealthStatementBean {
  public String fileKey;
  public String Statementaddress;
  public String Statementname;
}
