/*
 * Lists files on each node. The constructor collects every token after the first as a pattern,
 * process resolves each through NodeAgent.getFileList and records file, length and modification
 * time in Data entries, and print shows them grouped per host, marking directories with a trailing
 * slash. LslAction reuses the parsing and node work and prints the full Data text instead.
 */
package com.ibm.agent.soliddb.admin.action;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.InvalidActionException;
import com.ibm.agent.soliddb.admin.nodeagent.NodeAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class LsAction
    extends Action
{
    private static final long serialVersionUID = 5352107569900596039L;

    String[] dir = null;
    ArrayList<Data> files = null;


    public LsAction(String hostnames[], String[] command) throws InvalidActionException
    {
        super(command);

        // With no arguments the single pattern is the element FileList treats as the current
        // directory.
        if(command == null || command.length == 1){
            dir = new String[1];
            dir[0] = "\\\\.";
        }else{
            // ["ls","a","b/c"] gives the patterns [a, b/c].
            dir = new String[command.length-1];
            for(int i=1; i<command.length; i++){
                dir[i-1] = command[i];
            }
        }
    }

    public void process(NodeAgent agent)
    {
        files = new ArrayList<Data>();
        for(int i=0; i< dir.length; i++){
            // The results of all patterns go into one list in argument order, so a file matched by
            // two patterns appears twice.
            Collection<File> col = agent.getFileList(dir[i]);
            if (files !=null){
                for(File f:col){
                    files.add(new Data(f, f.length(), f.lastModified()));
                }
            }
        }
    }

    /**
     * gets the listed files.
     * @return the list of Data objects
     */
    public Object getResult()
    {
        return files;
    }

    public void completed(HashMap<String,Object> results) 
    {
    }

    public void print(HashMap<String,Object> result)
    {
        Set<String> keys = result.keySet();
        for(String host:keys){
            // Each host's value is expected to be the Data list that getResult returned.
            Collection<Data> files = (Collection<Data>)result.get(host);
            System.out.println(host + "[");
            if(files != null)
            for(Data f:files){
                // length is -1 only for directories, as set by the Data constructor.
                if(f.length == -1){
                    System.out.println(f.file + "/");
                }else{
                    System.out.println(f.file);
                }
            }
            System.out.println("]");
        }

    }

    static class Data
        implements Serializable
    {
        private static final long serialVersionUID = 5662940836000105407L;
        File file;
        // -1 marks a directory
        long length;
        long lastModified;
        Data(File file, long length, long lastModified)
        {
            this.file = file;
            // Directories store -1 instead of the passed length, which is how print and toString
            // mark them.
            if(this.file.isDirectory()){
                this.length = -1;
            }else{
                this.length = length;
            }
            this.lastModified = lastModified;
        }

        public String toString()
        {
            // Formats path, size and date joined by commas, with <dir> in place of the size for
            // directories.
            StringBuffer sb = new StringBuffer(file.toString());
            sb.append(",");
            if(length == -1){
                sb.append("<dir>");
            }else{
                sb.append(length);
            }
            sb.append(",");
            sb.append(new Date(lastModified));
            return sb.toString();
        }
    }
}
