/*
 * Holds the widgets of one measurement's display and writes to them for its PMeasure: output lines
 * go to the text area, status messages to the log field, and the output can be saved to a file.
 * The setters must run before other methods use the widgets, and setMainPanel also marks the main
 * panel as the component currently placed in its parent. hide and show swap the main panel and the
 * bare log field in that parent. reconnected relabels the server and briefly flashes the panel
 * green when the server name changes.
 */
package com.ibm.agent.tool.solid.pmeasure;

import com.ibm.agent.soliddb.catalog.ServerInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PMView {
	final static int MAX_TEXT_LINE = 1000; // max lines on TextArea
	JPanel mainPanel;
	JPanel detailPanel;
	JTextField logField;
	JLabel serverLabel;
	JLabel hostLabel;
	JLabel urlLabel;
	PMeasure pm;
	JTextArea textArea;
	Component currentComponent;
	Color bkNormal;
	Color bkChanged;
	Color logChanged;
	Color logNormal;
	int numberOfTextLine = 0;
	
	PMView(PMeasure pm){
		this.pm = pm;
	}
	
	PMeasure getPMeasure(){
		return this.pm;
	}
	
	Component getCurrentComponent(){
		return this.currentComponent;
	}
	
	void setLogField(JTextField field){
		this.logField = field;
		this.logNormal = field.getBackground();
		this.logChanged = Color.GREEN;
	}
	
	JTextField getLogField(){
		return this.logField;
	}
	
	void setMainPanel(JPanel p){
		this.mainPanel = p;
		this.currentComponent = mainPanel;
	}
	
	void setDetailPanel(JPanel p){
		this.detailPanel = p;
	}
	
	JPanel getMainPanel(){
		return this.mainPanel;
	}
	
	void setTextArea(JTextArea textArea){
		this.textArea = textArea;
	}
	
	void setServerLabel(JLabel label){
		this.serverLabel = label;
		this.bkNormal = this.serverLabel.getBackground();
		this.bkChanged = Color.GREEN;
	}
	
	void setHostLabel(JLabel label){
		this.hostLabel = label;
	}
	
	void setUrlLabel(JLabel label){
		this.urlLabel = label;
	}
	
	/**
	 * Clears the area once more than MAX_TEXT_LINE lines have been written, so after 1001 lines
	 * the next call starts fresh. The caret goes to where the new line begins, which scrolls it
	 * into view.
	 */
	synchronized void print(Object line){
		if(numberOfTextLine > MAX_TEXT_LINE){
			this.textArea.setText("");
			numberOfTextLine = 0;
		}
		
		StringBuffer sb = new StringBuffer(line.toString());
		sb.append(System.getProperty("line.separator"));		
		int length = this.textArea.getText().length();		
		this.textArea.append(sb.toString());		
		textArea.setCaretPosition(length); // scroll to the latest line
		numberOfTextLine++;
	}
	
	/**
	 * Prefixes the measurement's server name, e.g. "s1>connected"; if that throws, the exception
	 * message is shown instead.
	 */
	void printLog(String message){
		try{
			StringBuffer sb = new StringBuffer(pm.getServerName());
			sb.append(">");			
			sb.append(message);
			logField.setText(sb.toString());
		} catch(Exception e){
			e.printStackTrace();			
			logField.setText(e.getMessage());
		}
	}
	
	int getDetailHeight(){
		return mainPanel.getHeight();
	}
	
	int getHideHeight(){
		return logField.getHeight();
	}
	
	/**
	 * Must be called while the main panel is shown: the log field leaves the main panel and
	 * replaces it in the parent. show reverses this.
	 */
	void hide(){
		Container parent = currentComponent.getParent();		
		mainPanel.remove(logField);
		parent.remove(mainPanel);
		parent.add(logField);		
		currentComponent = logField;
	}
	
	void show(){
		Container parent = currentComponent.getParent();
		parent.remove(logField);
		mainPanel.add("South",logField);
		parent.add(mainPanel);
		currentComponent = mainPanel;
	}
	
	void reconnected(){
		try{
			String sname, host;
			ServerInfo info = this.pm.getServerInfo();
			sname = info.getServerName();
			host = info.getHostName() +":"+info.getPort();
			
			this.pm.getDBURL();
	
			String currentSName = this.serverLabel.getText();
			// Compared ignoring case; the same server means no relabel and no flash.
			if(currentSName.equalsIgnoreCase(sname)){
				return;
			}
			
			this.serverLabel.setText(sname);
			this.hostLabel.setText(host);
			
			Component[] components = {serverLabel.getParent(), textArea,logField};
			Color[] normal = {bkNormal, bkNormal, logNormal};
			Color[] changed = {bkChanged, bkChanged, logChanged};
			
			// Runs on its own thread so the five-second pause does not block the caller.
			ColorChanger colorChanger = new ColorChanger(components, normal, changed);
			colorChanger.start();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	synchronized void clear(){
		this.textArea.setText("");
	}
	
	/**
	 * The server name, or the measurement id when there is no server info, goes before the file
	 * extension: "out.txt" with server "s1" gives "out.s1.txt", and "out" gives "out.s1". Errors
	 * are printed, not thrown.
	 */
	void save(File parent, String name){
		try{
			ServerInfo info = pm.getServerInfo();		
			String fname = ""+pm.getID();
			if(info != null){
				fname = info.getServerName();
			}
			int dot = name.lastIndexOf(".");
			if(dot > 0){
				fname = name.substring(0, dot)+"."+fname+"."+name.substring(dot+1);
			}else{
				fname = name+"."+fname;
			}
			
			File f = new File(parent, fname);
			FileWriter fw = new FileWriter(f);
			try{
				String text = this.textArea.getText();
				fw.write(text);
				fw.flush();
			} finally {
				fw.close();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets each component to its changed color, waits five seconds, then restores its normal
	 * color; the three arrays are matched by index.
	 */
	static class ColorChanger extends Thread{
		Color[] bkNormal;
		Color[] bkChanged;
		Component[] component;
		
		ColorChanger(Component[] component, Color[] bkNormal, Color[] bkChanged){
			this.component = component;
			this.bkNormal = bkNormal;
			this.bkChanged = bkChanged;
		}
		
		public void run(){
			try{
				for(int i=0; i<component.length; i++){
					component[i].setBackground(bkChanged[i]);
				}				
				Thread.sleep(5*1000L);
				for(int i=0; i<component.length; i++){
					component[i].setBackground(bkNormal[i]);
					component[i].validate();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
