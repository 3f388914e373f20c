/*
 * Fetches binary files from the nodes and saves them locally. The constructor takes the file
 * pattern from the second token, process resolves it with FileList on the node and reads each file
 * through NodeAgent.getBinaryFile into a Data entry, and completed writes every entry that has
 * content into a directory named after its host. Failed reads become Data entries holding only a
 * message, which the default print shows through toString.
 */
package com.ibm.agent.soliddb.admin.action;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.InvalidActionException;
import com.ibm.agent.soliddb.admin.nodeagent.NodeAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class GetBinAction
    extends Action
{
    private static final long serialVersionUID = 5841004969960870625L;
  
    String fileName;

    ArrayList<Data> dataList;


    public GetBinAction(String hostnames[], String[] command) throws InvalidActionException
    {
        super(command);

        FileInputStream fin = null;
        try{
            // A command with only the name token, such as ["getbin"], is rejected; the catch below
            // rewraps it with the same message, and tokens past the pattern are ignored.
            if(command.length <= 1){
                throw new InvalidActionException("syntax error: getbin < file> {at <hostname>}");
            }

 
            this.fileName = command[1];

            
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
        // A new list on each call; getResult returns null until process has run.
        dataList = new ArrayList<Data>();

        FileList flist = new FileList(fileName);
        Collection<File> files = flist.getFiles();

        for(File f:files){
            try{
                byte[] content = agent.getBinaryFile(f);

                String message = f + " was obtained (" + content.length + " bytes)";
                Data data = new Data(f.getPath(), content, message);
                dataList.add(data);
            }catch (Exception e) {
                // A failed read keeps null path and content, so completed skips it and only the
                // message reaches the output.
                Data data = new Data(null, null, e.getMessage());
                dataList.add(data);
            }
        }
    }

    /**
     * gets the obtained files.
     * @return the list of Data objects
     */
    public Object getResult()
    {
        return dataList;
    }

    public void completed(HashMap<String,Object> results)
    {
        if (results == null) return;

        Set<String> hosts = results.keySet();
        for(String h:hosts){
            File file = null;
            FileOutputStream fout = null;
            // Names already written for this host; it starts empty per host, so the same name can
            // appear in different host directories.
            Set<String> used = new HashSet<String>();

            Object o = results.get(h);
            // the result of a host is the list of the files obtained there
            if(o instanceof ArrayList) for(Data d : (ArrayList<Data>)o){
                // Entries from failed reads have no content and are skipped.
                if(d.content == null) continue;
                try{

                    // Each host gets a directory with its name relative to the working directory;
                    // mkdir creates only that one level.
                    File dir = new File(h);
                    if (! dir.exists()) 
                        dir.mkdir();

                    // Only the last path component is kept, so files from different remote
                    // directories can share a name.
                    String name = new File(d.path).getName();
                    String local = name;
                    // A repeated name gets a numeric suffix: a second report.bin becomes
                    // report.bin.1, a third report.bin.2.
                    for(int i = 1; !used.add(local); i++) local = name + "." + i;
                    file = new File(dir, local);
                    fout = new FileOutputStream(file);
                    fout.write(d.content);
                    fout.flush();
                }catch (Exception e) {
                    // The message is overwritten, so print shows the write failure instead of the
                    // obtained text.
                    d.message = "failed to write the obtained file to " + file.getAbsolutePath();
                }finally{
                    if(fout != null){
                        try{ fout.close(); }catch (IOException e){}
                    }
                }

            }
        }
    }

    

    /**
     * One fetched file: its node-side path, its bytes, and the text that print shows.
     */
    static class Data
        implements Serializable
    {
        private static final long serialVersionUID = -560197807180309439L;
        String path;
        byte[] content;
        String message;
        Data(String path, byte[]content, String m) { 
            this.path = path;
            this.content = content; 
            this.message = m;
        }

        public String toString()
        {
            return message;
        }
    }    
}
