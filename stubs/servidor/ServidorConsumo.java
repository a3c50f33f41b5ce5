package servidor;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the data-consumption server, which can't be had. It listens on a TCP port, reads
 * each framed message (a 4-byte big-endian length, then that many bytes), keeps it (printed, or
 * appended as one line to the file named on the command line) and answers the line OK.
 *
 * Usage: java -cp target/classes servidor.ServidorConsumo PORT [FILE]
 */
public class ServidorConsumo implements Runnable {

    private final ServerSocket mServer;
    private final String mArquivo;

    public ServidorConsumo(int porta, String arquivo) throws IOException {
        mServer = new ServerSocket(porta);
        mArquivo = arquivo;
    }

    public int getPorta() {
        return mServer.getLocalPort();
    }

    public void close() throws IOException {
        mServer.close();
    }

    @Override
    public void run() {
        while (!mServer.isClosed()) {
            try (Socket socket = mServer.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                while (true) {
                    byte[] mensagem = new byte[in.readInt()];
                    in.readFully(mensagem);
                    guardar(new String(mensagem, StandardCharsets.UTF_8));
                    out.write("OK\n".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (EOFException fimDaConexao) {
                // the client sent its messages and closed the connection
            } catch (IOException e) {
                if (!mServer.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private synchronized void guardar(String mensagem) throws IOException {
        if (mArquivo == null) {
            System.out.println(mensagem);
            return;
        }
        try (Writer writer = new FileWriter(mArquivo, StandardCharsets.UTF_8, true)) {
            writer.write(mensagem + System.lineSeparator());
        }
    }

    public static void main(String[] args) throws IOException {
        ServidorConsumo servidor = new ServidorConsumo(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("Servidor de consumo ouvindo na porta " + servidor.getPorta());
        servidor.run();
    }
}
