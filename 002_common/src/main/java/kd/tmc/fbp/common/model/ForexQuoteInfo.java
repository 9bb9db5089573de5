/*
 * Serializable carrier for one forex quote result: buy, sell and middle prices, the pair priced,
 * the quote's issue time, or an error message, held in plain getters and setters without checks.
 */
package kd.tmc.fbp.common.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Result of a forex quote query: prices, the pair actually priced, the quote's issue time, or an
 * error text (prices then stay null).
 */
public class ForexQuoteInfo implements Serializable {

    /**
     * Fixed serialization version id, checked when serialized instances are read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Set when the query failed.
     */
    private String errMsg;
    private BigDecimal buyPrice;
    private BigDecimal sellPrice;
    /**
     * Middle price.
     */
    private BigDecimal middleprice;
    /**
     * The currency pair actually priced.
     */
    private String fxquote;
    /**
     * When the quote was issued.
     */
    private Date issuetime;

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getMiddleprice() {
        return middleprice;
    }

    public void setMiddleprice(BigDecimal middleprice) {
        this.middleprice = middleprice;
    }

    public String getFxquote() {
        return fxquote;
    }

    public void setFxquote(String fxquote) {
        this.fxquote = fxquote;
    }

    public Date getIssuetime() {
        return issuetime;
    }

    public void setIssuetime(Date issuetime) {
        this.issuetime = issuetime;
    }
}
