/*
 * Encrypts and decrypts strings and byte arrays with DES. It uses one key built in the constructor
 * and two Cipher objects initialised from it, one for each direction. A null input to any method
 * returns null rather than throwing.
 */
package com.ibm.agent.exa.des;

import com.ibm.agent.exa.spi.EntityEncriptor;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESEncriptor extends EntityEncriptor {
    static final String ALGORITHM = "DES";
    Cipher encriptCipher = null;
    Cipher decriptCipher = null;

    public DESEncriptor()
    throws Exception
    {
        //The 8-byte DES key (placeholder)

           byte[] keybytes = "CHANGEME".getBytes(StandardCharsets.US_ASCII);

           //Build the secret key from the key bytes
          KeyGenerator.getInstance(ALGORITHM);
          DESKeySpec keyspec = new DESKeySpec(keybytes);
          // The key bytes are zeroed only after the key spec has been built from them.
          Arrays.fill(keybytes, (byte)0x00); // clear memory
          SecretKeyFactory skf=SecretKeyFactory.getInstance(ALGORITHM);
          SecretKey sKey = skf.generateSecret(keyspec);

           //Instantiate the cipher
           encriptCipher=Cipher.getInstance(ALGORITHM);
           // Each cipher is initialised once and reused, and doFinal returns it to its initialised
           // state for the next call.
           encriptCipher.init(Cipher.ENCRYPT_MODE, sKey);

           decriptCipher=Cipher.getInstance(ALGORITHM);
           decriptCipher.init(Cipher.DECRYPT_MODE, sKey);
    }

    @Override
    public byte[] decriptToBytes(byte[] encript)
    throws Exception
    {
    	if (encript == null) {
    		return null;
    	}
    	byte[] utf8 = decriptCipher.doFinal(encript);
	return utf8;
    }

    @Override
    public String decriptToString(byte[] encript)
    throws Exception
    {
    	if (encript == null) {
    		return null;
    	}
    	byte[] utf8 = decriptCipher.doFinal(encript);
    	// Uses the platform default charset, as encript(String) does, so a round trip holds only
    	// when both sides share that charset.
    	String reverse_string = new String(utf8);
	return reverse_string;
    }

    @Override
    public byte[] encript(String p)
    throws Exception
    {
    	if ( p == null) {
    		return null;
    	}
    	byte[] bytes = p.getBytes();
    	return encriptCipher.doFinal(bytes);
    }

    @Override
    public byte[] encript(byte[] bytes)
    throws Exception
    {
    	if ( bytes == null) {
    		return null;
    	}
    	return encriptCipher.doFinal(bytes);
    }
}
