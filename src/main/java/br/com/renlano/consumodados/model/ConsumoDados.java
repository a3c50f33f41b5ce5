/*
 * Holds one app's traffic record: its uid, package name, a date, and sent/received byte counters
 * for mobile data, Wi-Fi and a lastValues slot. The counters start as empty objects, but the
 * setters accept null, and toString skips null counters. Equality uses the uid alone, so list
 * lookups treat two packages that share a uid as the same entry.
 */
package br.com.renlano.consumodados.model;

import java.util.Date;

public class ConsumoDados {

    private Long id;
    private Integer uid;
    /**
     * Stays null until setPacote is called; MonitoradorDadosDispositivo sets it from
     * ApplicationInfo.packageName.
     */
    private String pacote = null;
    private Date data;
    private DadosTransmitidos record3G = new Dados3G();
    private DadosTransmitidos recordWifi = new DadosWiFi();
    private DadosTransmitidos lastValues = new DadosTransmitidos();

    public ConsumoDados() {

    }

    public DadosTransmitidos getRecord3G() {
        return record3G;
    }

    public void setRecord3G( DadosTransmitidos record3g ) {
        record3G = record3g;
    }

    public DadosTransmitidos getRecordWifi() {
        return recordWifi;
    }

    public void setRecordWifi( DadosTransmitidos recordWifi ) {
        this.recordWifi = recordWifi;
    }

    public Long getId() {
        return id;
    }

    public void setId( Long id ) {
        this.id = id;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid( Integer uid ) {
        this.uid = uid;
    }

    public String getPacote() {
        return pacote;
    }

    public void setPacote( String pacote ) {
        this.pacote = pacote;
    }

    public Date getData() {
        return data;
    }

    public void setData( Date data ) {
        this.data = data;
    }

    public DadosTransmitidos getLastValues() {
        return lastValues;
    }

    public void setLastValues( DadosTransmitidos lastValues ) {
        this.lastValues = lastValues;
    }

    /**
     * Both objects need a uid. intValue() on a null uid throws NullPointerException, so compare
     * only records whose uid has been set.
     */
    @Override public boolean equals( Object o ) {

        return o != null && o instanceof ConsumoDados && ( (ConsumoDados) o ).getUid()
                                                                             .intValue() == this.getUid().intValue();
    }

    @Override public String toString() {
        StringBuilder dados = new StringBuilder();
        dados.append("ConsumoDados {");
        dados.append("id=").append(this.id);

        // These checks are needed because MonitoradorDadosDispositivo sets the record for the
        // inactive network to null.
        if ( this.lastValues != null )
            dados.append(", lastValues=").append(this.lastValues.toString());

        if ( this.record3G != null )
            dados.append(", record3G=").append(this.record3G.toString());

        if ( this.recordWifi != null )
            dados.append(", recordWifi=").append(this.recordWifi.toString());

        dados.append(", uid=").append(this.uid).append(", pacote=").append(this.pacote).append(", data=")
             .append(this.data).append("}");

        return dados.toString();
    }

}
