/*
 * Holds four Strings: an exchangeable amount, a rule text, a daily limit and a url, behind plain
 * accessors with no validation. The amount and the limit arrive as text, so callers must parse
 * them before comparing, and any of the four may be null.
 */
package com.lanvora.shouji.student.bean;

public class ExchangeQGCoinInfo {

    private String can_exchange_qgcoin_num;
    private String exchange_qgnum_rule;
    private String exchange_qgnum_day_limit;
    private String url;

    public String getExchange_qgnum_rule() {
        return exchange_qgnum_rule;
    }

    public void setExchange_qgnum_rule(String exchange_qgnum_rule) {
        this.exchange_qgnum_rule = exchange_qgnum_rule;
    }

    public String getExchange_qgnum_day_limit() {
        return exchange_qgnum_day_limit;
    }

    public void setExchange_qgnum_day_limit(String exchange_qgnum_day_limit) {
        this.exchange_qgnum_day_limit = exchange_qgnum_day_limit;
    }

    public String getCan_exchange_qgcoin_num() {
        return can_exchange_qgcoin_num;
    }

    public void setCan_exchange_qgcoin_num(String can_exchange_qgcoin_num) {
        this.can_exchange_qgcoin_num = can_exchange_qgcoin_num;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
