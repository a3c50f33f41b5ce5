/*
 * Pair of byte counters, env for sent and rec for received. The getters clamp a negative value to
 * zero and keep the clamped value. This covers TrafficStats returning UNSUPPORTED (-1) when a
 * uid's counts are unavailable. The add methods accumulate without any such check.
 */
package br.com.renlano.consumodados.model;

import android.net.TrafficStats;

public class DadosTransmitidos {

    protected long env = 0;
    protected long rec = 0;

    public DadosTransmitidos() {
        env = 0L;
        rec = 0L;
    }

    /**
     * Takes the uid's TrafficStats totals, which sum traffic over every network interface.
     */
    public DadosTransmitidos( int uid ) {
        this.setEnv(TrafficStats.getUidTxBytes(uid));
        this.setRec(TrafficStats.getUidRxBytes(uid));
    }

    public long getEnv() {
        if ( env < 0 )
            env = 0;
        return env;
    }

    public void setEnv( long env ) {
        this.env = env;
    }

    public long getRec() {
        if ( rec < 0 )
            rec = 0;
        return rec;
    }

    public void setRec( long rec ) {
        this.rec = rec;
    }

    public void addBytesEnviados( long enviados ) {
        this.env += enviados;
    }

    public void addBytesRecebidos( long recebidos ) {
        this.rec += recebidos;
    }

    @Override public String toString() {
        return "DadosTransmitidos{" +
                "env=" + env +
                ", rec=" + rec +
                '}';
    }
}
