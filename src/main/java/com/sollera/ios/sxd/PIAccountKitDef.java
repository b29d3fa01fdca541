/*
 * Stores string settings by key in one of two places chosen by key prefix: keys starting with
 * "inMemOnly." live in a HashMap for the life of the process, and all others live as child
 * elements of an XML document kept in a file. For file keys, getStringOfKey and setStringOfKey
 * load the document through getDocument, which reads the file, passes its bytes through
 * PIJniCommon.swapData with the encode flag cleared and parses them, or creates and saves a
 * document holding only an empty root when no file exists. Each set saves the whole document again
 * through writeXmlDocToFile, which serializes it and swaps the bytes with the encode flag set
 * before writing. Road2Immortal.context must be set before any file key is used, because the file
 * path is built from it.
 */
package com.sollera.ios.sxd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.cocos2dx.lib.PIJniCommon;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PIAccountKitDef {
	
	public static class PIUserDefault {
		static final String USER_DEFAULT_FILE_NAME = "PIUserDefault2.dat";
		
		/**
		 * Holds the document most recently loaded by getDocument; it is reloaded on every call, so
		 * it does not act as a cache.
		 */
		static Document userDefaultDoc;
		
	    private static void swapData(byte [] data, boolean bEncode) {
	    	PIJniCommon.swapData(data, bEncode);
	    }
	    
	    static boolean isDocExist() {
	    	File fXmlFile = new File(pathOfUserDefault());
	    	
	    	return fXmlFile.exists();
	    }
		
		public static String pathOfUserDefault() {
			// getFilesDir() is the app's private files directory, and its parent is the app's data
			// directory, so the settings file sits beside "files" rather than inside it.
			File file = Road2Immortal.context.getFilesDir().getParentFile();
			
			return file.getAbsolutePath() + "/" + USER_DEFAULT_FILE_NAME;
		}

		private static Document getDocument() throws ParserConfigurationException, SAXException, IOException, TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException {
			// The flag is always true, so the file is parsed again on every call, and an edit to a
			// returned document survives only if that document is saved.
			boolean dont_cache_xmldom = true;
			
			if(dont_cache_xmldom || userDefaultDoc == null) {
				Document doc;
				
				File fXmlFile = new File(pathOfUserDefault());
		    	
		    	if(fXmlFile.exists()) {
		    		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					
					FileInputStream fi = new FileInputStream(fXmlFile);
					ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
					// The stream is copied one byte at a time until read() returns -1 at end of
					// file.
					for(;;) {
						int ch = fi.read();
						
						if(ch == -1)
							break;
						
						bytestream.write(ch);
					}
					
					byte [] barray = bytestream.toByteArray();
					
					bytestream.close();
					fi.close();
					
					// The bytes on disk are in the encoded form written by writeXmlDocToFile, so
					// they must be decoded before the parser sees them.
					swapData(barray, false);
					
					ByteArrayInputStream bi = new ByteArrayInputStream(barray);
					doc = dBuilder.parse(bi);
					bi.close();
		    	}
		    	else {
	    			DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
					DocumentBuilder docBuilder = dbfac.newDocumentBuilder();

					//root elements
					doc = docBuilder.newDocument();
					Element rootElement = doc.createElement("PIUserDefaultRoot");
					doc.appendChild(rootElement);
					
					// The empty document is saved at once, so the next call finds a file and takes
					// the parse branch.
					writeXmlDocToFile(doc, pathOfUserDefault());
		    	}
		    	
		    	userDefaultDoc = doc;
			}
			
			return userDefaultDoc;
		}
		
		/**
		 * Values for "inMemOnly." keys are never written to the file and are lost when the process
		 * ends.
		 */
		static HashMap<String, String> inMemProperties = new HashMap<String, String>();
		
		public static String getStringOfKey(String key) {
			// A missing key or any failure yields "" rather than null; null comes back only if
			// null was stored for an in-memory key.
			String ret = "";
			
			if(key.startsWith("inMemOnly.")) {
				if(inMemProperties.containsKey(key)) {
					ret = inMemProperties.get(key);
				}
				else {
					ret = "";
				}
			}
			else {
				try {
					Document doc = getDocument();
					
					// The first child of the document is taken as the root, so any node placed
					// before the root element would break the cast.
					Element root = (Element) doc.getChildNodes().item(0);
					// The search covers all descendants and the first match in document order is
					// used.
					NodeList nList = root.getElementsByTagName(key);
					
					// A missing key returns ""; the element added here is not saved by this
					// method.
					if(nList.getLength() == 0) {
						Element ele = doc.createElement(key);
						root.appendChild(ele);
						
						ret = "";
					}
					else {
						Element ele = (Element)nList.item(0);
						ret = ele.getTextContent();
					}
				}
				catch(Exception e) {
					// Parse, I/O and cast errors are printed and the method falls through to
					// return the default value.
					e.printStackTrace();
				}
			}
			
			return ret;
		}
		
		public static void setStringOfKey(String key, String value) {
			if(key.startsWith("inMemOnly.")) {
				inMemProperties.put(key, value);
			}
			else {
				try {
					Document doc = getDocument();
					
					Element root = (Element) doc.getChildNodes().item(0);
					NodeList nList = root.getElementsByTagName(key);
					
					if(nList.getLength() == 0) {
						Element ele = doc.createElement(key);
						ele.setTextContent(value);
						root.appendChild(ele);
					}
					else {
						Element ele = (Element)nList.item(0);
						ele.setTextContent(value);
					}
					
					// The whole document is rewritten on every set, including for keys whose value
					// did not change.
					writeXmlDocToFile(doc, pathOfUserDefault());
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		private static void writeXmlDocToFile(Document doc, String path) throws TransformerFactoryConfigurationError, TransformerConfigurationException, TransformerException, FileNotFoundException, IOException {
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			// The output keeps the XML declaration, is indented, and declares UTF-8.
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			trans.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			
			//create string from xml tree
			DOMSource source = new DOMSource(doc);
			StringWriter sw=new StringWriter();
			StreamResult result = new StreamResult(sw);
			trans.transform(source, result);
			byte final_bytes [] = sw.toString().getBytes();
			
			// The bytes are encoded just before writing; getDocument reverses this with the flag
			// set to false.
			swapData(final_bytes, true);
			
			//write to file
			FileOutputStream fw = new FileOutputStream(path);
			
			try {
				fw.write(final_bytes);
			} finally {
				fw.close();
			}
		}
	}

}
