/*
 * Posts a jot to a remote form endpoint and reports whether the server accepted it. jot wraps
 * sendRequest, which splits off the first line as a title and derives a 32-character MD5 hex key
 * from the address, title and a fixed salt. It then posts to, message, body and key as a
 * URL-encoded form. Success means the first response line is exactly "1", and any caught exception
 * counts as failure.
 */
package com.velvinex.jotter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Jotter {
	/**
	 * Read once when the class loads, so a later change to the jotter.url system property does not
	 * affect requests.
	 */
	private final static String urlTemplate=System.getProperty("jotter.url", "http://jotter.example/");

	public boolean jot(String address, String message)
	{
		try {
			// Comparing against the literal means a null first line, such as from an empty
			// response, counts as failure instead of throwing.
			return "1".equals(sendRequest(address,message));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private String sendRequest(String address, String message) throws NoSuchAlgorithmException, IOException
	{

		// Process the message text to get body and check
		int firstNewLine = message.indexOf("\n");
		// With no newline the whole message is the title; for "Hi\nthere" the title is "Hi".
		String title = message;
		if (firstNewLine>-1) {
			title = message.substring(0, firstNewLine);
		}
		String body = message.replaceAll("\\\\n","\\\\n");
		
		// generate a shared key based on the combination of the email address and subject

		// make up a string to be hashed and get the bytes
		String toHash = address+title+"HASH_SALT_PLACEHOLDER";
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(toHash.getBytes());
		// convert to a normal (non-signed) BigInt
		BigInteger hash = new BigInteger(1,md.digest());
		
		// and to a hex string
		String key = hash.toString(16);
		
		// finally pad it to 32 characters
		while (key.length() <32) {
			// toString drops leading zeros, so a digest whose first byte is 0x0a gives 31 hex
			// digits and gets one zero prepended.
			key = "0"+key;
		}

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Jotter.urlTemplate);

		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("to", address));
			nameValuePairs.add(new BasicNameValuePair("message", title));
			nameValuePairs.add(new BasicNameValuePair("body", body));
			nameValuePairs.add(new BasicNameValuePair("key", key));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			
			// Get the string back
			HttpEntity respEntity = response.getEntity();
            BufferedReader read = new BufferedReader( new InputStreamReader(respEntity.getContent()), 8000);
            String line = read.readLine();
            read.close();
            return line; 

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, shutting down the client created for this call.
			httpclient.getConnectionManager().shutdown();
		}
		// Reached only after a caught exception; "0" makes jot return false.
		return "0";
	}
	

}
