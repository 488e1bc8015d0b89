package org.solmevan.tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Locale;

public class ReadFile {
    
    private static final String BKUP_DIR = "backup";
    
    /**
     * Prints "input output" path pairs for files under the input directory
     * whose output file is missing or older than the input.
     */
    public static void main(String[] args) {
        
        
        // The first two arguments are required; with fewer, indexing fails before the walk starts.
        final Path inDir  = Paths.get(args[0]);
        final Path outDir = Paths.get(args[1]);
        // Both suffixes are lowercased the same way as file names below, so suffix matching
        // ignores case.
        final String inSufix  = (args.length > 2) ? args[2].toLowerCase(Locale.JAPAN) : null;
        final String outSufix = (args.length > 3) ? args[3].toLowerCase(Locale.JAPAN) : null;
        
        try {
            Files.walkFileTree(
                               inDir, 
                               new SimpleFileVisitor<Path>(){
                                   @Override
                                   public FileVisitResult visitFile(Path path, BasicFileAttributes attr) throws IOException {
                                       File file = path.toFile();
                                       // Any file whose parent path ends with "backup" is skipped.
                                       if (file.getParent().endsWith(BKUP_DIR)){
                                           return FileVisitResult.CONTINUE;
                                       }
                                       if( inSufix == null || file.getName().toLowerCase(Locale.JAPAN).endsWith(inSufix)){
                                           // Mirrors the input's subdirectory layout under the
                                           // output directory.
                                           Path relativePath = inDir.relativize(path);
                                           Path outPath = outDir.resolve(relativePath);
                                           File outFile;
                                           if( outSufix != null){
                                               String outPathText = outPath.toString();
                                               // The matched input suffix is cut off by its length
                                               // and the output suffix appended, e.g. "sub/A.TXT"
                                               // with ".txt" and ".md" gives "sub/A.md".
                                               String outFileName = outPathText.substring(0, outPathText.length() - inSufix.length()) + outSufix;
                                               outFile = new File( outFileName );
                                           }
                                           else{
                                               outFile = outPath.toFile();
                                           }
                                           // An output exactly as new as its input counts as up to
                                           // date and is not listed.
                                           if(outFile.exists() && file.lastModified() <= outFile.lastModified()) {
                                               return FileVisitResult.CONTINUE;
                                           }
                                           System.out.println(path+" "+outFile.getPath());
                                       }
                                       return FileVisitResult.CONTINUE;
                                   }
                               }
                             );
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

}
