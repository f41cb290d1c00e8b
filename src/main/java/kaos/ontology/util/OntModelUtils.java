package kaos.ontology.util;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.RDFException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Set;

import kaos.core.util.Logger;

/**
 *
 * This class provide some utilities that support some
 * functionality missing from the Jena model.  It serves
 * as a place to gather all the Jena related "hacks",
 * so they can be isolated from the rest of the domain
 * model, and easily eliminated if Jena provides a better
 * means of doing things.
 *
 */

public class OntModelUtils
{

    /** Counts the trim calls; used to make the renamed bnode ids unique */
    private static int currentTrimCounter = 0;

    /**
     * Convert a daml model into a string
     */
    public static String deconstructDAMLModel ( OntModel model )
                    throws RDFException
    {
        StringWriter writer = new StringWriter();
        model.write( writer );

        return writer.toString();
    }


    /**
     * Construct a daml model from a string.  Returns a subclass of
     * OntModel.
     */
    public static SerializableOntModelImpl constructDAMLModel ( String deconstructedModel )
                    throws RDFException
    {

        // Java abuse to make the conversion
        // The empty string is for the default namespace
        StringReader reader = new StringReader ( deconstructedModel );
        SerializableOntModelImpl model = new SerializableOntModelImpl();
        model.read( reader, "", null );

        return model;
    }

    /**
     * A method for stripping out Jena "bnodes" from the partlets deployed from KAoS domains.
     * Descriptions from the loaded ontologies and labels are removed, the rdf-schema Class
     * type is replaced by the Class of the current ontology language, subClassOf elements get
     * the rdfs prefix and bnode ids of the form "rdf:nodeID=\"A12\"" are renamed with the trim counter.
     *
     * @param input A string containing an xml representaion of the model
     * @param allLoadedOntologies the namespaces whose descriptions should be trimmed.
     * @return A string containing an xml represenation of the model
     * (with unnecessary anonymous classes and extraneous namespaces removed)
     */
    public static String trimDAMLModel ( String input, Set allLoadedOntologies )
    {

 		printDebugString(".trimDAMLModel: all Loaded Ontologies \n "+allLoadedOntologies,5);

		printDebugString(".trimDAMLModel: input string \n "+input,5);

	    currentTrimCounter++;
        String pattern = "rdf:Description rdf:about='";

	    // rdf:type set to RDF schema Class, replaced by the Class of the ontology language
	    String remove = "rdf:type rdf:resource='http://www.w3.org/2000/01/rdf-schema#Class'/";
        String output = "";
        int first = 0;
        int last = 0;
        boolean go_on = false;
        boolean add = false;

        // get the ontolonguage
        String ontLang = OntologyLanguageTagSelector.getCurrentOntologyLanguage();

        while (true)
        {
            go_on = false;
            add = false;
            first = input.indexOf( "<", last );
            if (first<0)
            {
                printDebugString(".trimDAMLModel: after trimming \n"+output,5);
                return output;
            }
            last = input.indexOf( ">", first );

            String check = input.substring( first+1, last );

    		if (check.equals(remove)) {

      		    if (ontLang.equals("http://www.daml.org/2001/03/daml+oil#"))
		    	{
    		     	 output += "<rdf:type rdf:resource='http://www.daml.org/2001/03/daml+oil#Class'/>";
		    	}
			    else
		    	{
	    		      output += "<rdf:type rdf:resource='http://www.w3.org/2002/07/owl#Class'/>";
	    		}

		 		go_on = true;
		 		add = true;
    		 }

            //Else let's strip out the description
            if (check.startsWith( pattern ))  {

				// Takes the about value without its quotes and cuts it at '#': "ns#C" gives "ns".
				// allLoadedOntologies must hold namespaces without the '#'.
				int i = check.indexOf("'",0);
				String substr = check.substring( i+1, check.length() - 1);
				int index = substr.indexOf("#");

				//just for debug
				if (index < 0 ) {
					// With no '#' the namespace becomes the empty string.
					index = 0;
					printDebugString(".trimDAMLModel:\n\n Found name without # - "+substr+"\n\n",5);
				}

            	substr = substr.substring( 0 , index );
            	//find the corresponding end tag as well

                String end = "</rdf:Description>";
                if (allLoadedOntologies.contains(substr)) {

                    // Skips the whole description up to and including the first closing
                    // Description tag, so nothing of it is written.
                    last = input.indexOf( end, last );
                    //make sure that last points right after that space
                    last += end.length();
                    go_on = true;

                }
            }


            //Else let's also remve the label descriptions for now
            if ( check.replaceFirst ( "(?s)\\s.*", "" ).endsWith ( "label" ) ) {
                // A label element's tags (the name ends in "label") are dropped together with the
                // text up to the next '<'; a description about the label property is kept whole.
                last = input.indexOf( "<", last );
                go_on = true;
            }


            // "rdfs:subClassOf" is written in place of any prefix before ":subClassOf", keeping
            // the rest of the tag.
            if (check.indexOf(":subClassOf")!= -1) {
            	String ts = ":subClassOf";
            	output = output + (check.startsWith("/") ? "</" : "<");
            	//add the rdfs tag
            	output = output + "rdfs:subClassOf";
            	int temp = check.indexOf(ts)+ts.length();
            	output = output + check.substring(temp);
            	output = output + ">";

             	go_on = true;
                add = true;

            }

			//Check to see if it is listed as a bnode
			if ( check.indexOf( "rdf:nodeID=\"A" ) != -1 ) {
				// Several of these checks can fire for one tag; a subClassOf tag already written
				// above is renamed in place.
				printDebugString("\n the string to check "+check,5);
				int st=check.indexOf("rdf:nodeID=\"A");
				// "rdf:nodeID=\"A" is 13 characters: st+12 is the 'A' and st+13 is the first
				// character after it.
				int fin=check.indexOf("\"",st+12);
				printDebugString("start and fin "+st+" "+fin,5);

				// With the counter at 2, rdf:nodeID="A7" becomes rdf:nodeID="TrimCounter2A7". An
				// empty or non-numeric suffix is not renamed.
				String temp = check.substring(st+13,fin);
				boolean ok=false;
				for (int k=0; k<temp.length(); k++)
				{
					if (temp.charAt(k) < '0' || temp.charAt(k) > '9')
					{
						ok=false;
						break;
					}
					ok=true;
				}
				if (!ok)
				     {
				        // Nothing is written here; unless another check set go_on, the tag is
				        // copied verbatim below.
				        add = true;
				     }
				else if (check.indexOf(":subClassOf") != -1) {
					int lt = output.lastIndexOf("<");
					output = output.substring(0, lt) + output.substring(lt).replaceFirst("rdf:nodeID=\"A", "rdf:nodeID=\"TrimCounter" + currentTrimCounter + "A");
			        go_on = true;
			        add = true;
				}
				else {
			      	output = output + "<";
        			output += check.substring(0,st);
        			//add the trim counter
        			output = output + "rdf:nodeID=\"TrimCounter" + currentTrimCounter + "A";
        			//get the stuff after that 'A'
        			output += check.substring(st+13);
        			output += ">";
			        go_on = true;
			        add = true;
        		}

			}

			//if we should skip output for this token
            if (!go_on)
            {
                 // Copies the tag with both brackets.
                 output = output + input.substring(first, last+1);
                 add = true;
            }

            if (add)  //output definitions
            {
                // Appends the text between this tag's '>' and the next '<'.
                int i = input.indexOf("<", last);
                if (i>-1) output =  output + input.substring(last+1, i);
            }

        }
    }


    private static void printDebugString(String msg, int loggerDisplayLevel)
	{
	  // replace with some uniquely pattern string
	  _logger.logMessage("**** " + msg, loggerDisplayLevel);

     }

    /**
     * Logs under the DAMLModelUtils class, so these messages share that logger.
     */
    private static Logger _logger = Logger.getLogger(DAMLModelUtils.class);



    /**
     * replaceString
     * sets the rdf:type to the Class of the current ontology language
     * as opposed to the rdf-schema
     */
    private static String replaceString(String input)
    {

    	String ontLang = OntologyLanguageTagSelector.getCurrentOntologyLanguage();


    	String pattern = "<rdf:type rdf:resource='http://www.w3.org/2000/01/rdf-schema#Class'/>";
        String replacement;

        if (ontLang.equals("http://www.daml.org/2001/03/daml+oil#"))
        {
	       replacement = "<rdf:type rdf:resource='http://www.daml.org/2001/03/daml+oil#Class'/>";
        }
        else
        {
	       replacement = "<rdf:type rdf:resource='http://www.w3.org/2002/07/owl#Class'/>";
		}

        String output="";
        int i=0;
        int last=0;
        int last_i = 0;

        // Each pass copies the text before the next match plus the replacement. When no match is
        // left, the rest is copied and the loop ends. An empty input returns "".
        while (i<input.length())
        {
        last_i = i;
        i = input.indexOf(pattern, last);
        if (i<0||i<last_i)
        {
        output += input.substring(last);
        break;
        }
        output += input.substring(last, i);
        last = i + pattern.length();
        output += replacement;
        }

        return output;
    }

	/**
	 * aggregateOntModels
	 * this function returns an OntModel containing the union of the elements contained in each
	 * of the OntModels contained in the Set passed.
	 */

    public static SerializableOntModelImpl aggregateOntModels(Set ontModelSet) {

        // Only the language is set on the spec; its other three arguments are null.
        OntModelSpec oms = new OntModelSpec(null, null, null, OntologyLanguageTagSelector.getCurrentOntologyLanguage());
        SerializableOntModelImpl aggregateModel = new SerializableOntModelImpl(oms,null);
  		Iterator modelIter = ontModelSet.iterator();
  		OntModel m;

		// Every element must be an OntModel. Statements shared by several models appear once, and
		// an empty set gives an empty model.
		while (modelIter.hasNext()) {
			m = (OntModel) modelIter.next();
			aggregateModel.add(m,true);
		}
		return aggregateModel;
  }



}
