/*
 * Runs an interactive console loop that times policy deconfliction. One PolicyConflictHandler is
 * created and reused. Each round reads a policy-set URL, deconflicts it, unloads the policy
 * knowledge base, and prints the timings while also appending them to a results file. The loop
 * ends when the answer after a round is not y.
 */
package kaos.policy.test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;

import kaos.policy.deconfliction.PolicyConflictHandler;

public class Deconflict {

    public static String defaultSetOfPoliciesDAML = "http://ontology.example/PolicyConflictExamples/PolicyConflictSet1.daml";
    /**
     * The file is opened in append mode each round, so timings from all rounds and runs
     * accumulate.
     */
    public static String fileWithTimeResults = "PolicyConflictExecutionTime.txt";

    public static void main(String[] argv) throws Exception {

        BufferedReader inRdr = new BufferedReader(new InputStreamReader(System.in));
        String setOfPoliciesDAML = "";
        String continueKey = "";

        System.out.print("\n\n                            Policy Deconfliction\n\n");
        System.out.print("Starting initialization: " + System.currentTimeMillis() + "ms\n");

        long t1 = System.currentTimeMillis();
        PolicyConflictHandler myPolicyConflictHandler = new PolicyConflictHandler();
        long t2 = System.currentTimeMillis();

        System.out.print("Finished initialization: " + System.currentTimeMillis() + "ms\n");
        System.out.print("Time of initialization: " + (t2-t1) + "ms\n\n");

        // Bytes still waiting on System.in are discarded before each prompt, so leftovers from the
        // previous answer are not taken as the URL.
        while (true) {
            while (System.in.available() != 0) System.in.read();

            System.out.print("Input the URL of the file with the set of policies to be deconflicted\n");
            System.out.print("> ");

            try {
                setOfPoliciesDAML = inRdr.readLine();
                try {
                    // only validates the input; the URL object itself is not needed
                    new URL(setOfPoliciesDAML);
                } catch (java.net.MalformedURLException xc) {
                    System.out.println("The provided string |" + setOfPoliciesDAML + "| is a malformed URL.");
                    System.out.println("Will use the default instead: " + defaultSetOfPoliciesDAML);
                    // For example, a bare file name with no scheme, such as policies.daml, is
                    // rejected by the URL constructor and replaced by this default.
                    setOfPoliciesDAML = defaultSetOfPoliciesDAML;
                }
            } catch (Exception x) {
                setOfPoliciesDAML = defaultSetOfPoliciesDAML;
            }

            System.out.print("\nDeconflicting: " + setOfPoliciesDAML + "\n\n");
            PrintWriter timeResultsFile = new PrintWriter (new BufferedWriter (new FileWriter(fileWithTimeResults, true)));
            timeResultsFile.println("\nDeconflicting: " + setOfPoliciesDAML + "\n");

            // The span from t3 to t4 covers only the deconfliction call, including one that ends
            // with the invalid-url message.
            long t3 = System.currentTimeMillis();
            try {
                java.util.Set deconflictedPoliciesSet = myPolicyConflictHandler.deconflictPolicies(setOfPoliciesDAML);
                System.out.println("CONFLICT-FREE-POLICIES = " + deconflictedPoliciesSet);
            } catch (java.io.IOException e) {
                // Only IOException is handled here. After it, the timings are still recorded and
                // the knowledge base is still unloaded, while other exceptions leave main.
                System.out.println("The provided url is not valid");
            }
            long t4 = System.currentTimeMillis();

            long t5 = System.currentTimeMillis();
            // Unloading each round lets the same handler take the next policy set; t5 to t6 times
            // this step.
            myPolicyConflictHandler.unloadPolicyKB();
            long t6 = System.currentTimeMillis();

            System.out.print("End: " + System.currentTimeMillis() + "ms\n\n");

            System.out.print("Time of PolicyConflictHandler class creation: " + (t2-t1) + "ms\n");
            timeResultsFile.println((t2-t1) + " ms - Time of PolicyConflictHandler class creation");

            System.out.print("Time of deconfliction: " + (t4-t3) + "ms\n");
            timeResultsFile.println((t4-t3) + " ms - Time of deconfliction");


            System.out.print("Time of unloading the policy set: " + (t6-t5) + "ms\n");
            timeResultsFile.println((t6-t5) + " ms - Time of unloading the policy set");

            // Closing flushes the buffered writer, so this round's lines reach the file before the
            // prompt.
            timeResultsFile.close();

            System.out.print("If you want to continute input y and enter\n");
            System.out.flush();
            while (System.in.available() != 0) System.in.read();
            // Only the first character decides. Typing y continues, while any other character ends
            // the loop, and so does end of input, because -1 cast to char is not y.
            if ((continueKey = (String.valueOf((char)System.in.read()))).compareTo("y") != 0) break;
        }
    }
}
