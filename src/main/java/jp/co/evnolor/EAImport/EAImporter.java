package jp.co.evnolor.EAImport;

import com.change_vision.jude.api.inf.exception.ProjectNotFoundException;

import java.io.File;

public class EAImporter {

    public static void main(String[] args) {
        
        // Two paths are required; an optional third argument is handed to the logger, which
        // otherwise gets an empty option string.
        if (args.length != 2 &&
            args.length != 3) {
            System.err.println("Usage: java EAImporter import.asta export.eap (option)");
            return;
        }
        
        String option = "";
        if (args.length == 3) {
            option = args[2];
        }

        Logger logger = Logger.getInstance();
        logger.parseOptions(option);

        try {

            // relative paths are resolved against the working directory
            String eapFile = args[1];
            // A path whose second and third characters are ":\", or that starts at the root or a
            // network share, is taken as absolute; anything else is prefixed with the parent of
            // the absolute ".", which is the working directory.
            if (!eapFile.startsWith(":\\", 1) && !eapFile.startsWith("\\") && !eapFile.startsWith("/")) {
                eapFile = new File(".").getAbsoluteFile().getParent() + "\\" + eapFile;
            }

            EaImporter importer = new EaImporter();
            importer.importProject(args[0], eapFile);

            logger.logIfEnabled("FINISHED", true);

        }
        catch (ProjectNotFoundException pnfe) {
            logger.logIfEnabled("ERR_FAILED_OPEN_ASTA", true);
        }
        catch (Exception e) {
            e.printStackTrace();
            logger.logIfEnabled("ERR_GENERAL", true);
        }

    }

}
