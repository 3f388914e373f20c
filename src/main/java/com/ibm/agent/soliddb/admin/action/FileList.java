/*
 * Resolves a slash-separated pattern into files under the current directory. separate splits the
 * name at each "/", and the private getFiles walks the tree one element per level, matching entry
 * names against the element as a regular expression. The directory flag decides whether a
 * directory matched by the last element is collected itself or its children are collected. Results
 * accumulate in one collection passed down the recursion.
 */
package com.ibm.agent.soliddb.admin.action;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class FileList
{
    String fileName;
    boolean directory = false;
    /**
     * Splitting always uses "/", whatever the platform separator is.
     */
    static final String FILE_SEPARATOR = "/";

    public FileList(String fileName)
    {
        this.fileName = fileName;
    }

    public FileList(String fileName, boolean directory)
    {
        this.fileName = fileName;
        this.directory = directory; 
    }

    public Collection<File> getFiles()
    {
        String[] path = separate();
        ArrayList<File> list = new ArrayList<File>();
        // The walk starts at the process's working directory, so relative patterns resolve from
        // there.
        getFiles(new File("."), list, path, 0);
        return list;
    }

    private String[] separate()
    {
        String org = fileName; 
        ArrayList<String> sep = new ArrayList<String>();
        
        
        while(true){
            int i = org.indexOf(FILE_SEPARATOR);
            // Only the last piece is trimmed and dropped when blank, so "a/b/" gives [a, b] while
            // "/a" gives ["", a] with an empty first element.
            if (i < 0){ 
                org = org.trim();
                if (org.length() > 0) sep.add(org);
                break;
            } 

            String s = org.substring(0, i);
            sep.add(s);
            org = org.substring(i+1);
        }

        String[] ss = new String[sep.size()];
        int i = 0;
        for(String s:sep){
            ss[i] =s;
            i++;
        }

        return ss;
    }


    // each path element is matched as a regular expression against the entries of dir
    private void getFiles(File dir, Collection<File> col, String[] path, int index)
    {
        File[] list = dir.listFiles();

        // An element equal to this exact text, the default LsAction uses, stands for the current
        // directory: it consumes no level, and at the end yields dir's entries, or dir itself when
        // directory is set.
        if (path[index].equals("\\\\."))
        {
            if(path.length == index+1){
                if (directory == false){
                    if (list != null)
                    for(File f:list){
                        col.add(f);
                    }
                }else{
                    col.add(dir);
                }
            }else{
                getFiles(dir, col, path, index+1);
            }
            return;

        }else if (path[index].equals("\\\\.\\\\."))
        {
            // The next element text steps to the parent through a ".." entry and otherwise follows
            // the same rules as the current-directory case.
            dir = new File(dir, "..");
            if (dir == null) return;
                  

            if(path.length == index+1){
                if (directory == false){
                    list = dir.listFiles();

                    // may be unlikely
                    if (list != null)
                    for(File f:list){
                        col.add(f);
                    }
                }else{
                    col.add(dir);
                }
            }else{
                getFiles(dir, col, path, index+1);
            }
            return;
        }



            
        // listFiles returns null when dir is not a readable directory, which ends this branch with
        // nothing added.
        if (list == null) return;
        for(int i=0; i<list.length; i++){
            String name = list[i].getName();
            if(name.matches(path[index]) == false){
                continue;
            }
				
            // Matching plain files are added at any depth even when pattern elements remain, so
            // "a/b" also collects a plain file named a.
            if(list[i].isDirectory() == true){
					
                if (path.length == index+1){
                    if (directory == true){
                        col.add(list[i]);
                    }else{
                        // With directory unset, a directory matched by the last element
                        // contributes its children and then itself.
                        File[] ff = list[i].listFiles();
                        if (ff != null)
                        for(int j=0; j<ff.length; j++){
                            col.add(ff[j]);
                        }
						
                        col.add(list[i]);
                    }
                }else{
                    getFiles(list[i], col, path, index+1);
                }
            }else{
                col.add(list[i]);
            }
			
        }		
    }
}
