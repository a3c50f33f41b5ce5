/*
 * Sends length-prefixed text messages to one TCP host and port and reads a single reply line. A
 * lazily created shared instance keeps the host, port, the current SocketChannel and the streams
 * of the last call in fields, so every caller uses the same state. enviarMensagem gets a channel
 * from getSocket, which reuses an open channel or calls tryOpenSocket up to three times and closes
 * a half-opened channel after each failure. The method writes the frame, flushes, reads one reply
 * line and then closes the streams and the channel in its finally block. Because the channel is
 * closed there, the next send connects again through getSocket.
 */
package br.com.renlano.consumodados.socket;

import android.util.Log;

import br.com.renlano.consumodados.exceptions.CustomException;
import br.com.renlano.consumodados.model.Response;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/**
 * Classe responsavel pela conexao com o servidor TCP.
 */
public class ConsumoSocketClient {

    private static final String TAG = "CONEXAO";

    /**Quantidade de tentativas de conectar com o servidor TCP**/
    private static final int TENTATIVAS_CONEXAO = 3;

    /**Timeout de leitura da socket **/
    private static final int SOCKET_TIMEOUT = 30 * 1000;

    /**Controlador da socket*/
    private SocketChannel socket = null;

    private PrintStream ps = null;

    private BufferedReader bin = null;

    /**
     * Reply line from the last call, with the platform line separator appended.
     */
    private String serverMessage = null;

    private InputStreamReader iSR = null;

    /**
     * Result of the last call; reset at the start of each enviarMensagem.
     */
    private Response response = null;

    private DataOutputStream out = null;

    /**Instancia da classe*/
    private static ConsumoSocketClient instance;

    /**Host do servidor TCp*/
    private String url;

    /**Porta do servidor*/
    private Integer porta;

    /**
     * Host and port take effect only on the first call, which builds the instance; arguments
     * passed later are ignored.
     */
    public static ConsumoSocketClient getInstance(String host, Integer port) {
        if (instance == null) {
            instance = new ConsumoSocketClient(host, port);
        }
        return instance;
    }

    private ConsumoSocketClient(String host, Integer port) {
        this.url = host;
        this.porta = port;
    }

    /**
     * SocketChannel.open gives a blocking channel, so connect waits for the connection. Buffer
     * sizes of 4098 bytes and the 30-second read timeout are set on the socket afterwards, so the
     * timeout limits later reads, not the connect. Any IOException, including a failed host
     * lookup, is wrapped in CustomException.
     */
    private void tryOpenSocket() throws CustomException {

        try {
            InetAddress address = InetAddress.getByName(url);
            InetSocketAddress socketAddress = new InetSocketAddress(address, porta);
            socket = SocketChannel.open();
            socket.connect(socketAddress);
            socket.socket().setReceiveBufferSize(4098);
            socket.socket().setSendBufferSize(4098);
            socket.socket().setSoTimeout(SOCKET_TIMEOUT);
        } catch (IOException e) {
            throw new CustomException(e);
        }
    }

    private boolean socketIsOpen() {
        return socket != null && socket.isOpen();
    }

    /**
     * e is cleared at the start of each attempt, so after a success it is null and the new channel
     * is returned. Example: fail, fail, succeed leaves tentativas at 2, conectado true and e null.
     * After three failures the loop stops and the last error is wrapped again and thrown.
     */
    private SocketChannel getSocket() throws CustomException {
        if (socketIsOpen()) {
            return socket;
        }
        int tentativas = 0;
        boolean conectado = false;
        CustomException e = null;
        while (tentandoConectar(tentativas, conectado)) {
            e = null;
            try {
                Log.i(TAG, "Conectando no Servidor - Entrei " + (tentativas + 1));
                tryOpenSocket();
                conectado = true;
            } catch (CustomException ex) {
                e = ex;
            }
            if (e != null) {
                Log.e(TAG, "Erro ao conectar: " + e.getMessage());
                tentativas++;
                // A channel left half-opened by the failed connect is closed and set to null
                // before the next attempt.
                if (socket != null) {
                    closeSocket();
                }
            }
        }
        if (e != null) {
            throw new CustomException(e);
        }
        return socket;
    }

    /**
     * Setting the field to null makes socketIsOpen report false, so getSocket opens a new channel.
     * Errors from close are ignored.
     */
    public synchronized void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Frame sent: a 4-byte big-endian length from writeInt, then the message bytes. For example,
     * "abc" becomes 00 00 00 03 followed by 3 bytes. One reply line is read. A Response is
     * returned only when that line contains "OK"; otherwise the method returns null.
     */
    public Response enviarMensagem(String msg) throws Exception {
        // Cleared first, so a reply without OK returns null and not the result of an earlier call.
        response = null;
        try {
            this.socket = getSocket();
            out = new DataOutputStream(socket.socket().getOutputStream());
            Log.i(TAG, "Enviando Mensagem: " + msg);
            // getBytes uses the platform default charset (UTF-8 on Android), so the prefix counts
            // bytes, not characters. For example, "é" is sent with length 2.
            byte[] byteArray = msg.getBytes();
            int tamanho = byteArray.length;
            Log.i(TAG, "Vou mandar " + tamanho + " bytes");
            out.writeInt(tamanho);
            // The payload is copied in chunks of up to 1024 bytes, so a 2500-byte message is
            // written as 1024, 1024 and 452.
            ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = bais.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Flushed before reading, so the server has the whole frame before the client waits
            // for the reply.
            out.flush();
            iSR = new InputStreamReader(socket.socket().getInputStream());
            bin = new BufferedReader(iSR);
            // readLine blocks until a line arrives. After 30 s the socket timeout throws, and the
            // exception leaves this method. At end of stream readLine gives null, and the
            // concatenation turns it into the text "null", which contains no OK.
            serverMessage = bin.readLine() + System.getProperty("line.separator");
            Log.v(TAG, "Recebeu RESPONSE: " + serverMessage);
            if (serverMessage != null && serverMessage.contains("OK")) {
                response = new Response();
                response.setStatus(1);
                response.setMessage("OK");
            }
        } finally {
            // Each close has its own try, so a null or failing stream does not stop the remaining
            // closes. The channel close at the end makes the next call reconnect.
            try {
                ps.close();
            } catch (Exception e) {
            }
            try {
                iSR.close();
            } catch (Exception e) {
            }
            try {
                bin.close();
            } catch (Exception e) {
            }
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
        return response;
    }

    /**
     * Keep trying while attempts remain and no connection has been made.
     */
    private boolean tentandoConectar(int tentativas, boolean conectado) {
        return tentativas < TENTATIVAS_CONEXAO && !conectado;
    }

}
