package com.zalrilio.conn.client;


import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Security;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * A connection manager which logon to server.
 * <br></br><br></br>
 * <b>
 * The responsibilities of this class include:<br>
 * <br>1. Connect to server through one of the addresses defined in the book. If all addresses failed,connecting to server fail;</br>
 * <br>2. Disconnect from the server</br>
 * <br>3. Read/write data from/to server</br>
 * <br></br>
 * 
 * The responsibilities of this class do <I>NOT</I> include:<br></br>
 * <br>1. Interpret data from server</br>
 * <br>2. Ping server</br>
 * </b>
 */
public class FXClientConnection {
	/**
	 * One named logger is shared by every connection instance.
	 */
	private static Logger log = Logger.getLogger("FXClientConnection");
	
    //For connection
    private Socket socket = null;
    private String host = "";
    private int port = 0;
    private boolean ssl;
    /**
     * Read timeout in milliseconds for the socket; it can be replaced through init or setSoTimeout
     * and takes effect on the next connect.
     */
    private int soTimeout = 20000;
    
    //For addressBook
    private ServerAddressBook addressBook = null;

    //For IOBuffer
    private BufferedWriter writer = null;
    private BufferedReader reader = null;
    
    /**
     * With this constructor, init must be called before connect(), or the address book is null.
     */
    public FXClientConnection() { }
    
    public FXClientConnection(String[] ips, int[] startPorts, int[] endPorts, boolean[] sslFlags, int soTimeout) { 
    	init(ips, startPorts, endPorts, sslFlags, soTimeout);
    }
    
    /**
     * Initialization of server to use for this class
     * @Param ips array of servers ip
     * @Params starPorts array of start Port number connecting to server of the corresponding ips
     * @Params endPorts array of end Port number connecting to server of the corresponding ips
     * @Params sslFlags array of flag indicating SSL connection to the corresponding ips
     * @Params soTimeout timeout duration of connection
     */
    public void init(String[] ips, int[] startPorts, int[] endPorts, boolean[] sslFlags, int soTimeout) {
    	this.soTimeout = soTimeout;
    	addressBook = new ServerAddressBook(ips, startPorts, endPorts, sslFlags);
    }
    
    /**
     * A wrapping of connect to server procedure
     */
   
    public boolean connect(String host, int port, boolean ssl) throws Exception {
        this.host = host;
        this.port = port;
        this.ssl = ssl;
        
        log.info("Connecting to " + this.host + ":" + this.port + ". SSL:" + this.ssl);
        
        // Any earlier streams and socket are released first, so a reconnect never leaves the old
        // socket open.
        close();
        
        try {
	        //Connect to server
	        if (this.ssl) { 
	        	// ssl connection
	    		InputStream is = getClass().getResourceAsStream("/ssltruststore");
	        	// When the truststore is not on the classpath, a fixed file path is tried next.
	        	if(is==null)
	        		try {
	        			is = new FileInputStream("D:/SVN/Project/Online/iFXFEPro3/ssl_cert/ssltruststore");
	        		} catch(Exception e) {
	        			e.printStackTrace();
	        		}
	    		
	        	// Without a truststore no SSL socket is made; connect then returns false instead
	        	// of throwing.
	        	if(is != null) {
		            SSLContext ctx = SSLContext.getInstance("TLS");
		            KeyStore ts = KeyStore.getInstance("jks");
		            // The store's password is a setting (the JSSE key store password property), not a
		            // value in the code.
		            String storePassword = System.getProperty("javax.net.ssl.keyStorePassword");
		            char[] password = storePassword == null ? null : storePassword.toCharArray();
		            ts.load(is, password);
		            // The same store and password act as both key store and trust store for the
		            // TLS context.
		            KeyManagerFactory tmf = KeyManagerFactory.getInstance("SunX509");
		            tmf.init(ts, password);
		            TrustManagerFactory tsf = TrustManagerFactory.getInstance("SunX509");
		            tsf.init(ts);
		            ctx.init(tmf.getKeyManagers(), tsf.getTrustManagers(), null);
		            
		            socket = (SSLSocket) ctx.getSocketFactory().createSocket(this.host, this.port);
		            socket.setSoTimeout(soTimeout);
		    		// The store stream is closed only when setup succeeds; if an exception is
		    		// thrown before this, it stays open.
		    		is.close();
	        	} else log.info("Cannot download the sslTrustStore");
	        } else {
	        	//non-ssl connection
	            socket = new Socket(this.host, this.port);
	            socket.setSoTimeout(soTimeout);
	            // Linger with zero time means close drops unsent data and resets the connection
	            // instead of waiting.
	            socket.setSoLinger(true,0);
	        }
	        
	        // Reached only on the SSL path when the truststore was missing.
	        if(socket==null) return false;
	        
	        writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
	        reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	        
	        log.info("Success Connected to " + this.host + ":" + this.port + ". SSL:" + this.ssl);
	        return true;
	        
        } catch(Exception e) { 
        	log.info("Fail Connected to " + this.host + ":" + this.port + ". SSL:" + this.ssl);
        	// The failure is logged and then rethrown, so connect() can go on to the next address.
        	throw e;
        }
    }
    
    
    public void connect() throws Exception {
    	Exception ee = null;
    	// Scroll through the address book, if not successfully connected, try the next one
    	addressBook.reset();
    	ServerAddress serverAddress = addressBook.next();
    	while(serverAddress != null) {
    		try {
    			if(connect(serverAddress.getIP(), serverAddress.getPort(), serverAddress.isSSL())) return;
    		} catch(Exception e) {
    			// attemp connecting the next one in the book
    			ee = e;
    			e.printStackTrace();
    		} finally {
    			// Advancing in finally moves to the next address whether the attempt threw or
    			// returned false.
    			serverAddress = addressBook.next();
    		}
    	}
    	log.info("All server Address cannot be connected !");
    	// Only the last exception is rethrown. If every attempt returned false, or the book was
    	// empty, this returns without error and with no connection.
    	if(ee!=null)
    		throw ee;
    }

    /**
     * Write a line to server
     * @Param line line of text to write
     */
    public void writeLine(String line) throws IOException {
        try {
			writer.write(line);
			writer.newLine();
            writer.flush();
        } catch (IOException ex) {
            throw ex;
        }
    }

    /**
     * Read line from the server
     */
    public String readLine() throws IOException {
       // Returns null when the server closes the stream, and throws on a read timeout.
       return reader.readLine();
    }


    /**
     * Close connection to server
     */
    public void close() {
        // Each resource is closed in its own try and its field set to null, so one failure does
        // not stop the others from closing.
        try {
            if (writer != null) writer.close();
        } catch (Throwable ex) {
            log.log(Level.SEVERE, "Error output stream!", ex);
        } finally {
            writer = null;
        }
        try {
            if (reader != null) reader.close();
        } catch (Throwable ex) {
            log.log(Level.SEVERE, "Error input stream!", ex);
        } finally {
            reader = null;
        }

        
        try {
            if (socket != null) socket.close();
        } catch (Throwable ex) {
            log.log(Level.SEVERE, "Error closing socket!", ex);
        } finally {
            socket = null;
        }
    }

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}
}
