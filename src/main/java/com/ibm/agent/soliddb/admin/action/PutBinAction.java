/*
 * Copies local files to the nodes. The constructor resolves the local pattern with FileList and
 * reads each match fully into a Data entry. process writes every entry through
 * NodeAgent.putBinaryFile into each directory matched by the remote pattern, appending a line per
 * write to the entry's message. The entries, stripped of content, are the result, and print shows
 * their messages; any error while preparing becomes an InvalidActionException.
 */
package com.ibm.agent.soliddb.admin.action;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.InvalidActionException;
import com.ibm.agent.soliddb.admin.nodeagent.NodeAgent;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class PutBinAction
    extends Action
{
    private static final long serialVersionUID = -5117688567064507189L;
  
    ArrayList<Data> dataList;

    String remotePath;

    public PutBinAction(String hostnames[], String[] command) throws InvalidActionException
    {
        super(command);

        try{
            if(command.length < 2){
                throw new InvalidActionException("syntax error: putbin <localfile> {<remotefile>} {at <hostname>}");
            }
     
            String fileName = command[1];
            // The remote pattern defaults to the local one: ["putbin","conf/x.bin"] uses
            // conf/x.bin for both, while a third token names a separate target.
            if (command.length > 2){
                remotePath = command[2];
            }else{
                remotePath = command[1];
            }

            // Local files are read here at construction, so their contents are held in the action
            // before process runs.
            FileList flist= new FileList(fileName);
            Collection<File> files = flist.getFiles();
            dataList = new ArrayList<Data>();
			
            for(File file:files){
                dataList.add(readFile(file));
            }
        }catch(Exception e){
            throw new InvalidActionException(e.getMessage());
        }

    }

    private Data readFile(File file)
        throws InvalidActionException
    {
        FileInputStream fin = null;
        try{
            if(!file.exists()){
                throw new InvalidActionException("the file " + file.getAbsolutePath() + " was not found");
            }
                

            fin = new FileInputStream(file);
            // This check comes before the int cast, since a length above Integer.MAX_VALUE would
            // wrap when cast.
            if(file.length() > Integer.MAX_VALUE){
                throw new InvalidActionException("the file " + file.getAbsolutePath() + " is too big");
            }

            byte[] content = new byte[(int) file.length()];
            // readFully fills the whole array or throws, so a file that shrinks after its length
            // was read fails instead of leaving zeros at the end.
            new DataInputStream(fin).readFully(content);

            // Only the file name is kept, so matches from different local directories land side by
            // side in each target directory.
            return new Data(file.getName(), content);
        }catch(Exception e){
            throw new InvalidActionException(e.getMessage());
        }finally{
            if(fin != null){
                try{ fin.close(); }catch (IOException e){}
            }
        }
    }

    public void process(NodeAgent agent)
    {

        // The true flag makes FileList collect matched directories themselves rather than their
        // children, because they are the targets.
        FileList flist = new FileList(remotePath, true);
        Collection<File> files = flist.getFiles();
		
		
        for(File file:files){
            // Plain files matched by the remote pattern are skipped; every other match is used as
            // a target directory.
            if(file.isFile()) continue;
            		
            for(Data data:dataList){
                StringWriter sw = new StringWriter();
                // The earlier message is kept and the new line appended, so with two target
                // directories an entry's message holds two lines.
                if(data.message != null) sw.write(data.message);
                PrintWriter pw = new PrintWriter(sw);
                try{
                    File f = new File(file, data.path);
                    agent.putBinaryFile(f, data.content);
                    pw.println(f.getAbsolutePath() + " was written (" + data.content.length + " bytes)");
                }catch (Exception e) {
                    e.printStackTrace();
                    pw.println(e.getMessage());
                }
                pw.flush();
                data.message = sw.toString();
                pw.close();
                try{ sw.close(); }
                catch (IOException e) { e.printStackTrace(); }
            }
		}
		
        // reduce the size
        for(Data data:dataList){
            // This runs only after every target has been written, because each target needs the
            // bytes.
            data.content = null;
        }

    }

    /**
     * gets the written files.
     * @return the list of Data objects
     */
    public Object getResult()
    {
        return dataList;
    }

    public void completed(HashMap<String,Object> results)
    {
    }

    /**
     * One file to send: its name, its bytes, and a report that grows by one line per target write.
     */
    static class Data
    implements Serializable
    {
        private static final long serialVersionUID = 3935222238143459362L;
        String path = null;
        byte[] content = null;
        String message = null;
        Data(String path, byte[] content) { this.path = path; this.content = content; }
        public String toString() { return message; }
    }
}
