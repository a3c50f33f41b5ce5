/*
 * Takes one snapshot of per-app network byte counters, turns it into the bytes used since the
 * previous snapshot, and adds them to the day's totals under the 3G or Wi-Fi slot for the
 * connection state. onHandleIntent drives everything: it sets the shared currentState field first,
 * and every private helper reads that field to choose which record to use. Two lists from
 * ConsumoDadosDAO are kept in step: the previous snapshot, saved with flag true, and the current
 * day's rows, saved with flag false. After saving, pending commands are persisted and sent, and
 * the worker date moves to today when it lags.
 */
package br.com.renlano.consumodados.service;

import android.content.Intent;
import android.util.Log;

import br.com.renlano.consumodados.dao.ConsumoDadosDAO;
import br.com.renlano.consumodados.model.ConsumoDados;
import br.com.renlano.consumodados.model.DadosTransmitidos;
import br.com.renlano.consumodados.model.MonitoradorDadosDispositivo;
import br.com.renlano.consumodados.receiver.ConnectionChangedReceiver;
import br.com.renlano.consumodados.util.ConectionInfoHelper;
import br.com.renlano.consumodados.util.DataManager;

import java.text.ParseException;
import java.util.ArrayList;

public class SalvarDadosForSmallerMarshmallowService extends ProcessarDados {
    /**
     * When true, the counters just read belong to the previous connection, so the old state is
     * used and changeValues moves the counters into that state's slot.
     */
    public static final String CHANGE_VALUE_EXTRA = "STATE_CHANGED";
    public static final String TURN_OFF_DEVICE_EXTRA = "TURN_OFF";
    public static final String SEND_CONTENT_EXTRA = "SEND_CONTENT";

    /**
     * Connection type accounted in this run; it is set in onHandleIntent before any helper is
     * called, and every helper reads it to pick getRecord3G or getRecordWifi.
     */
    private int currentState;

    public SalvarDadosForSmallerMarshmallowService() {
        super("SalvarDadosForSmallerMarshmallowService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("CONEXAO", "SalvarDadosForSmallerMarshmallowService - onHandleIntent");
        // Runs before any early return below, so it happens even on runs that stop without saving
        // anything.
        agendaProximaAcao();

        // The worker date can lag the real date; every read, save and new record of this run uses
        // it, and it only advances at the end of the run.
        dataStr = DataManager.getWorkerDate(this);
        dataStrToday = dataStr;

        boolean changeValue = false;
        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean(CHANGE_VALUE_EXTRA))
            changeValue = true;

        boolean turnOff = false;
        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean(TURN_OFF_DEVICE_EXTRA))
            turnOff = true;

        Log.i(ConnectionChangedReceiver.TAG,"------------------------------------------------------------------");
        Log.i(ConnectionChangedReceiver.TAG,"SALVAR ANTIGO: " + changeValue);
        Log.i(ConnectionChangedReceiver.TAG,"DESLIGANDO: " + turnOff);
        Log.i(ConnectionChangedReceiver.TAG,"TRABALHANDO NA DATA: " + dataStr);
        Log.i(ConnectionChangedReceiver.TAG,".");

        MonitoradorDadosDispositivo monitoradorDadosDispositivo = new MonitoradorDadosDispositivo(this);
        if (monitoradorDadosDispositivo.getCurrentStatus() == ConectionInfoHelper.WITHOUT_CONNECTION) {
            Log.i(ConnectionChangedReceiver.TAG, "PAROU O SERVICO, POIS NAO EXISTE CONEXAO ATIVA AINDA");
            stopSelf();
        }
        // A null or empty list stops the run before currentState is set or the database is
        // touched.
        ArrayList<ConsumoDados> listaAtual = monitoradorDadosDispositivo.getAplicativos();
        if (listaAtual == null || listaAtual.isEmpty()) {
            Log.i(ConnectionChangedReceiver.TAG, "PAROU O SERVICO, POIS O DEVICE NAO SUPORTA O MONITORAMENTO");
            stopSelf();
            return;
        }

        if (changeValue) {
            // currentState must hold the old state before changeValues runs, because that method
            // uses it to decide which slot receives the counters.
            currentState = ConectionInfoHelper.getInstance(this).getOldState();
            changeValues(listaAtual);
        } else
            currentState = ConectionInfoHelper.getInstance(this).getCurrentState();

        // Only 3G and Wi-Fi are accounted; a run with no connection saves nothing.
        if (currentState == ConectionInfoHelper.WITHOUT_CONNECTION) {
            Log.i(ConnectionChangedReceiver.TAG, "PAROU O SERVICO, POIS NAO TEM CONEXAO");
            stopSelf();
            return;
        }

        ConsumoDadosDAO consumoDadosDAO = new ConsumoDadosDAO(this);
        // listaAnterior holds the last saved counter snapshot per app and listaDataAnterior the
        // accumulated rows for dataStr; both are changed in memory and written back below.
        ArrayList<ConsumoDados> listaAnterior = consumoDadosDAO.getAllAnteriores();
        ArrayList<ConsumoDados> listaDataAnterior = consumoDadosDAO.getAllFromDay(dataStr);
        ConsumoDados consumoDados;
        ConsumoDados consumoDadosDia;

        // Compared with dataStr below to decide whether a new day record starts from the app's
        // whole counter or only from the difference.
        String ultimaData = consumoDadosDAO.getLastDate(dataStr);

        // For each app the difference must be taken from lastValues before organizeOldValue
        // overwrites them; snapshots are saved inside the loop, day rows after it.
        for (ConsumoDados itemAtual : listaAtual) {

            //Recupera o elemento anterior que está na lista da ultima atualizaçao
            consumoDados = getAppFromArray(listaAnterior, itemAtual);
            //Recupera o elemento anterior que está na lista da ultima atualizaçao do dia
            consumoDadosDia = getAppFromArray(listaDataAnterior, itemAtual);

            //Se o consumo for nulo significa que eh uma instalacao nova, entao precisa ser criado
            if (consumoDados == null) {
                // A new snapshot gets empty last values so its difference is still computed;
                // adding it to listaAnterior lets a later equal entry in listaAtual find it.
                consumoDados = createConsumoFromCurrent(itemAtual, true, null, null);
                listaAnterior.add(consumoDados);
            }

            //Pega os valores da lista anterior e faz a subtracao da lista atual
            long diferencaBytesEnviados = getDiferencaEnviada(itemAtual, consumoDados);
            long diferencaBytesRecebidos = getDiferencaRecebidos(itemAtual, consumoDados);

            //Se for uma aplicacao que ainda nao apareceu no dia, cria e adiciona na lista em memoria
            if (consumoDadosDia == null && ultimaData.trim().equals(dataStr)) {
                // The day already has rows but not this app: the new day record takes the whole
                // current counter, since env and rec are null. Example: counter 5000 with last
                // value 3000 stores 5000.
                listaDataAnterior.add(createConsumoFromCurrent(itemAtual, false, null, null));
            }else if (consumoDadosDia == null && !ultimaData.trim().equals(dataStr)) {
                // No rows for this day yet: only the difference is stored, so counter 5000 against
                // last value 3000 stores 2000 and the earlier 3000 is not carried into the new
                // day.
                listaDataAnterior.add(createConsumoFromCurrent(itemAtual, false, diferencaBytesEnviados, diferencaBytesRecebidos));
            }
            //Faz a soma para os consumos atuais
            else if (consumoDadosDia != null && currentState == ConectionInfoHelper.CONNECTION_3G) {
                // An existing day record gets the difference added to the slot of the current
                // connection type; any other state adds nothing.
                consumoDadosDia.getRecord3G().addBytesEnviados(diferencaBytesEnviados);
                consumoDadosDia.getRecord3G().addBytesRecebidos(diferencaBytesRecebidos);
            } else if (consumoDadosDia != null && currentState == ConectionInfoHelper.CONNECTION_WIFI) {
                consumoDadosDia.getRecordWifi().addBytesEnviados(diferencaBytesEnviados);
                consumoDadosDia.getRecordWifi().addBytesRecebidos(diferencaBytesRecebidos);
            }

            //Armazena os dados anteriores para a proxima atualizacao
            organizeOldValue(consumoDados, itemAtual);

            //Atualiza o banco para guardar a ultima atualizacao
            consumoDadosDAO.save(consumoDados, true, dataStr);
        }

        //Atualiza o banco de dados atual do dia
        long allRec3G = 0l;
        long allRecWifi = 0l;
        long allEnv3G = 0l;
        long allEnvWifi = 0l;

        // Every day row is saved, including rows not touched in this run; the totals summed here
        // are only logged.
        for (ConsumoDados item : listaDataAnterior) {
            consumoDadosDAO.save(item, false, dataStr);

            allRec3G += item.getRecord3G().getRec();
            allEnv3G += item.getRecord3G().getEnv();

            allRecWifi += item.getRecordWifi().getRec();
            allEnvWifi += item.getRecordWifi().getEnv();
        }



        Log.i(ConnectionChangedReceiver.TAG,"****************************************************************************************");
        // Integer division by 1024 truncates, so 1536 bytes logs as 1KB.
        Log.i(ConnectionChangedReceiver.TAG,"TOTAL ENVIADO ->> 3G: " + (allEnv3G/1024) + "KB" + " / WIFI: " + (allEnvWifi/1024) + "KB");
        Log.i(ConnectionChangedReceiver.TAG,"TOTAL RECEBIDO ->> 3G: " + (allRec3G/1024) + "KB" + " / WIFI: " + (allRecWifi/1024) + "KB");
        Log.i(ConnectionChangedReceiver.TAG,"****************************************************************************************");

        //-------------------------------------Salva a lista de comandos pendentes no bd---------------------------------
        persistPastCommands();

        //-------------------------------------Envia os comandos pendentes-------------------------------------
        sendComandosPendentes();

        //Altera a data que o worker esta trabalhando se necessario
        if (!DataManager.getCurrentDate().trim().equalsIgnoreCase(dataStr)) {
            // This runs only after everything was saved under the old worker date, so later runs
            // read and save under the new date.
            Log.i(ConnectionChangedReceiver.TAG, "ALTEROU DATA");
            DataManager.setWorkerDate(this, DataManager.getCurrentDate().trim());
        }

        stopSelf();
    }

    /**
     * For each app, copies the counters from the other connection type's slot into the
     * currentState slot and clears the other slot. With state 3G, Wi-Fi rec 800 and env 200 become
     * the 3G record and Wi-Fi becomes null. A failure on one app is ignored and the loop goes on;
     * for any other state nothing is set.
     */
    private void changeValues(ArrayList<ConsumoDados> listaAtual) {
        if (listaAtual != null && !listaAtual.isEmpty()) {
            for (ConsumoDados eachApp : listaAtual) {
                try {
                    DadosTransmitidos tempRecord = new DadosTransmitidos();
                    tempRecord.setRec(currentState == ConectionInfoHelper.CONNECTION_3G ? eachApp.getRecordWifi().getRec() : eachApp.getRecord3G().getRec());
                    tempRecord.setEnv(currentState == ConectionInfoHelper.CONNECTION_3G ? eachApp.getRecordWifi().getEnv() : eachApp.getRecord3G().getEnv());

                    if (currentState == ConectionInfoHelper.CONNECTION_3G) {
                        eachApp.setRecord3G(tempRecord);
                        eachApp.setRecordWifi(null);
                    } else if (currentState == ConectionInfoHelper.CONNECTION_WIFI) {
                        eachApp.setRecordWifi(tempRecord);
                        eachApp.setRecord3G(null);
                    }
                } catch (Throwable throwable) {
                }
            }
            Log.i(ConnectionChangedReceiver.TAG, "TROCOU OS VALORES PARA GARANTIR A INTEGRIDADE");
        }
    }

    /**
     * Linear search using ConsumoDados.equals; returns the first match, or null, which callers
     * treat as an app not yet recorded.
     */
    private ConsumoDados getAppFromArray(ArrayList<ConsumoDados> lista, ConsumoDados aplicativo) {
        for (ConsumoDados item : lista) {
            if (item.equals(aplicativo))
                return item;
        }
        return null;
    }

    /**
     * Builds a record with the app's package, uid and the worker date. forAnterior gives a
     * snapshot with new, empty last values; otherwise a day record whose currentState slot gets
     * env and rec when given, or the app's own counters for that state when null, and whose other
     * slot is empty.
     */
    private ConsumoDados createConsumoFromCurrent(ConsumoDados aplicativo, boolean forAnterior, Long env, Long rec) {
        ConsumoDados ret = new ConsumoDados();
        ret.setPacote(aplicativo.getPacote());

        try {
            // mFormate comes from the parent class; if dataStr does not parse, the date stays
            // unset and the record is still returned.
            ret.setData(mFormate.parse(dataStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ret.setUid(aplicativo.getUid());

        if (forAnterior) {
            ret.setLastValues(new DadosTransmitidos());
        } else {

            DadosTransmitidos newItemValue = new DadosTransmitidos();

            try {
                newItemValue.setRec(rec == null ? (currentState == ConectionInfoHelper.CONNECTION_3G ? aplicativo.getRecord3G().getRec() : aplicativo.getRecordWifi().getRec()) : rec);
                newItemValue.setEnv(env == null ? (currentState == ConectionInfoHelper.CONNECTION_3G ? aplicativo.getRecord3G().getEnv() : aplicativo.getRecordWifi().getEnv()) : env);

                ret.setRecord3G(currentState == ConectionInfoHelper.CONNECTION_3G ? newItemValue : new DadosTransmitidos());
                ret.setRecordWifi(currentState == ConectionInfoHelper.CONNECTION_WIFI ? newItemValue : new DadosTransmitidos());
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure above, such as a missing record for the state, falls back to the 3G
                // counters stored in the 3G slot.
                newItemValue.setRec(rec == null ? aplicativo.getRecord3G().getRec() : rec);
                newItemValue.setEnv(env == null ? aplicativo.getRecord3G().getEnv() : env);
                ret.setRecord3G(newItemValue);
                ret.setRecordWifi(new DadosTransmitidos());
            }
        }

        return ret;
    }

    private long getDiferencaEnviada(ConsumoDados atual, ConsumoDados atualizado) {
        return getDiferenca(atual, atualizado.getLastValues().getEnv(), true);
    }

    private long getDiferencaRecebidos(ConsumoDados atual, ConsumoDados atualizado) {
        return getDiferenca(atual, atualizado.getLastValues().getRec(), false);
    }

    /**
     * Returns 0 when the app or its currentState record is missing, when the counter is zero or
     * negative, or when the state is neither 3G nor Wi-Fi; otherwise it defers to
     * getValorDiferenca.
     */
    private long getDiferenca(ConsumoDados aplicativo, long oldValue, boolean getEnv) {
        if (currentState == ConectionInfoHelper.CONNECTION_3G) {
            return (aplicativo == null || aplicativo.getRecord3G() == null || (getEnv ? aplicativo.getRecord3G().getEnv() : aplicativo.getRecord3G().getRec()) <= 0) ? 0 :
                    getValorDiferenca((getEnv ? aplicativo.getRecord3G().getEnv() : aplicativo.getRecord3G().getRec()), oldValue, aplicativo.getPacote());
        } else if (currentState == ConectionInfoHelper.CONNECTION_WIFI)
            return (aplicativo == null || aplicativo.getRecordWifi() == null || (getEnv ? aplicativo.getRecordWifi().getEnv() : aplicativo.getRecordWifi().getRec()) <= 0) ? 0 :
                    getValorDiferenca((getEnv ? aplicativo.getRecordWifi().getEnv() : aplicativo.getRecordWifi().getRec()), oldValue, aplicativo.getPacote());

        return 0;
    }

    /**
     * Copies the app's current counters for currentState into the snapshot's last values, so the
     * next run's difference starts from here; if that record is missing, the 3G counters are used.
     */
    private void organizeOldValue(ConsumoDados atual, ConsumoDados atualizado) {
        try {
            atual.getLastValues().setRec(currentState == ConectionInfoHelper.CONNECTION_3G ? atualizado.getRecord3G().getRec() : atualizado.getRecordWifi().getRec());
            atual.getLastValues().setEnv(currentState == ConectionInfoHelper.CONNECTION_3G ? atualizado.getRecord3G().getEnv() : atualizado.getRecordWifi().getEnv());
        } catch (Exception e) {
            atual.getLastValues().setRec(atualizado.getRecord3G().getRec());
            atual.getLastValues().setEnv(atualizado.getRecord3G().getEnv());
        }
    }

    /**
     * A counter lower than the stored value is treated as restarted, so the whole new value
     * counts: 500 after 2000 gives 500, while 3000 after 2000 gives 1000.
     */
    private long getValorDiferenca(long novo, long antigo, String pacote) {
        if (novo < antigo) {
            return novo;
        }
        return novo - antigo;
    }
}
