package br.com.renlano.consumodados.service;

import android.app.IntentService;
import android.util.Log;

import br.com.renlano.consumodados.dao.ComandoPendenteDAO;
import br.com.renlano.consumodados.dao.ConsumoDadosDAO;
import br.com.renlano.consumodados.model.ComandoPendente;
import br.com.renlano.consumodados.model.ConsumoDados;
import br.com.renlano.consumodados.model.Response;
import br.com.renlano.consumodados.nucleo.StartConnectionMonitor;
import br.com.renlano.consumodados.receiver.ConnectionChangedReceiver;
import br.com.renlano.consumodados.socket.ConsumoSocketClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * What the save services share: scheduling the next run, turning each finished day into a
 * pending command and sending the pending commands to the server.
 */
public abstract class ProcessarDados extends IntentService {

    /** Day, dd/MM/yyyy, whose consumption this run records. */
    protected String dataStr;

    /** Day, dd/MM/yyyy, still open: every other stored day is finished. */
    protected String dataStrToday;

    protected final SimpleDateFormat mFormate = new SimpleDateFormat("dd/MM/yyyy");

    public ProcessarDados(String name) {
        super(name);
    }

    protected void agendaProximaAcao() {
        StartConnectionMonitor.getInstance(this).startRepeat(true);
    }

    /**
     * Each stored day other than dataStrToday becomes one command, "ID;DAY" followed by
     * ";PACKAGE,3G_SENT,3G_RECEIVED,WIFI_SENT,WIFI_RECEIVED" for each app, and its rows are deleted.
     */
    protected void persistPastCommands() {
        ConsumoDadosDAO consumoDadosDAO = new ConsumoDadosDAO(this);
        ComandoPendenteDAO comandoPendenteDAO = new ComandoPendenteDAO(this);
        Integer idAplicacao = StartConnectionMonitor.getInstance(this).getIdAplication();

        for (String dia : consumoDadosDAO.getAllDatesNotToday(dataStrToday)) {
            StringBuilder comando = new StringBuilder().append(idAplicacao).append(';').append(dia);
            for (ConsumoDados consumo : consumoDadosDAO.getAllFromDay(dia)) {
                comando.append(';').append(consumo.getPacote())
                       .append(',').append(consumo.getRecord3G().getEnv())
                       .append(',').append(consumo.getRecord3G().getRec())
                       .append(',').append(consumo.getRecordWifi().getEnv())
                       .append(',').append(consumo.getRecordWifi().getRec());
            }

            ComandoPendente comandoPendente = new ComandoPendente();
            try {
                comandoPendente.setData(mFormate.parse(dia));
            } catch (ParseException e) {
                Log.e(ConnectionChangedReceiver.TAG, "DIA INVALIDO: " + dia);
                continue;
            }
            comandoPendente.setComando(comando.toString());
            comandoPendenteDAO.save(comandoPendente);
            consumoDadosDAO.deleteByDay(dia);
        }
    }

    /**
     * Sends the pending commands in order. A command the server accepts is deleted; the first
     * failure stops the sending, and what is left waits for the next run.
     */
    protected void sendComandosPendentes() {
        StartConnectionMonitor monitor = StartConnectionMonitor.getInstance(this);
        ConsumoSocketClient client = ConsumoSocketClient.getInstance(monitor.getUrl(), monitor.getPorta());
        ComandoPendenteDAO comandoPendenteDAO = new ComandoPendenteDAO(this);

        try {
            for (ComandoPendente comandoPendente : comandoPendenteDAO.getAll()) {
                Response response = client.enviarMensagem(comandoPendente.getComando());
                if (response != null && response.getStatus() == 1) {
                    comandoPendenteDAO.delete(comandoPendente.getId());
                }
            }
        } catch (Exception e) {
            Log.e(ConnectionChangedReceiver.TAG, "ERRO AO ENVIAR COMANDOS PENDENTES: " + e.getMessage());
        }
    }
}
