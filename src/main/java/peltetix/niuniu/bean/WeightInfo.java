/*
 * Holds placingPrice, placingRatio, bonusRatio, transferRatio, cashBTax and exDiviDate behind
 * plain getters and setters that store and return values unchanged, with no validation.
 */
package peltetix.niuniu.bean;

/**
 * 配股信息
 */
public class WeightInfo {

	/**
	 * All six fields default to 0 until their setters run.
	 */
	private float placingPrice;
	private float placingRatio;
	private float bonusRatio;
	private float transferRatio;
	private float cashBTax;
	/**
	 * Kept as a raw long; nothing here converts it, so its unit is whatever callers pass to
	 * setExDiviDate.
	 */
	private long exDiviDate;

	public float getPlacingPrice() {
		return placingPrice;
	}

	public void setPlacingPrice(float placingPrice) {
		this.placingPrice = placingPrice;
	}

	public float getPlacingRatio() {
		return placingRatio;
	}

	public void setPlacingRatio(float placingRatio) {
		this.placingRatio = placingRatio;
	}

	public float getBonusRatio() {
		return bonusRatio;
	}

	public void setBonusRatio(float bonusRatio) {
		this.bonusRatio = bonusRatio;
	}

	public float getTransferRatio() {
		return transferRatio;
	}

	public void setTransferRatio(float transferRatio) {
		this.transferRatio = transferRatio;
	}

	public float getCashBTax() {
		return cashBTax;
	}

	public void setCashBTax(float cashBTax) {
		this.cashBTax = cashBTax;
	}

	public long getExDiviDate() {
		return exDiviDate;
	}

	public void setExDiviDate(long exDiviDate) {
		this.exDiviDate = exDiviDate;
	}

}
