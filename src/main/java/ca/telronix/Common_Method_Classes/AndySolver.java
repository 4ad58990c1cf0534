/*
 * Evaluates an arithmetic expression string of numbers joined by + - * / and round brackets,
 * returning a double. SolveEquation strips whitespace and rejects any '#'. It then solves each
 * bracket group by calling itself on the inner text and pasting the result back in as a number
 * string. breakIntoParts splits the bracket-free text into number and operator tokens, and two
 * left-to-right passes fold * and / before + and -, so "2+3*4" gives 14.0.
 */
package ca.telronix.Common_Method_Classes;

import android.util.Log;

import java.util.ArrayList;

public class AndySolver {
    private static String TAG = "AndySolver";

    public static double SolveEquation(String myEquation){
        Double returnValue=0d;

        Log.d(TAG, "............................................................... ");
        Log.d(TAG, "solveEquation: Going to Solve the Equation " + myEquation);
        // Whitespace is removed first so "2 * 3" splits into the same tokens as "2*3".
        myEquation=myEquation.replaceAll("\\s","");
        // A '#' still present means a column tag in the formula was not swapped for a value, so
        // the call stops before any parsing.
        if (myEquation.contains("#")){
            String ErrorMsg= "solveEquation: ERROR WITH TEMPLATE FORMULA - UNKNOWN COLUMN TAG FOUND: " + myEquation;
            Log.e(TAG,ErrorMsg);
            throw new IllegalArgumentException(ErrorMsg);
        }

        // ---------------------------------------------- clear brackets ---------------------------
        for (int i=0;i<myEquation.length();i++){
            char myc=myEquation.charAt(i);
            if (myc=='('){
                // Starts at -1 because the inner scan begins on this '(' itself, lifting the count
                // to 0; deeper '(' add one and each ')' above 0 takes one away, so the ')' met at
                // 0 is the match.
                int brackets=-1; // only a single bracket
                for (int j=i;j<myEquation.length();j++){
                    char myd=myEquation.charAt(j);
                    if (myd=='(') brackets++; // a nested bracket found
                    if (myd==')'){ // found a closing bracket
                        if (brackets<1){
                            String subEquation=myEquation.substring(i+1,j);
                            String fullSub = "(" + subEquation + ")";
                            Log.d(TAG, "SolveEquation: end of bracket .. now solving " + fullSub);
                            // The recursion solves the inner text, brackets nested in it included:
                            // for "2*(3+(1+1))" the inner call gets "3+(1+1)" and returns 5.0,
                            // leaving "2*5.0".
                            Double subValue = SolveEquation(subEquation);
                            String newCalc = subValue.toString();
                            Log.d(TAG, "solveEquation: REPLACING SUB EQUATION " + fullSub + " with " + subValue.toString());
                            // String.replace swaps every identical copy, so "(1+1)*(1+1)" becomes
                            // "2.0*2.0" at once; a negative result such as "-1.0" is later read as
                            // a signed number.
                            myEquation=myEquation.replace(fullSub, newCalc);
                            // Ends the inner scan because the string has changed; the outer loop
                            // goes on over the new text.
                            j=myEquation.length();
                            Log.d(TAG, "solveEquation: new equation is " + myEquation);
                        } else {
                            brackets--;
                        }

                    }
                }

            }
        }

        // ------------------------------------------------------------------------------------------

        ArrayList<String> brokenEntries=breakIntoParts(myEquation);
        Log.d(TAG, "solveEquation: size of arraylist is " + brokenEntries.size());
        // An empty expression yields 0, so "()" is replaced by "0.0".
        if (brokenEntries.size()<1) return 0d;

        // Tokens alternate number, operator, number, so operators sit at odd indexes and i±1 stays
        // inside the list.
        for (int i=1;i<brokenEntries.size()-1;i++){
            String tmpop=brokenEntries.get(i);
            if (tmpop.equals("*")||tmpop.equals("/")){
                // A term that is not a number throws NumberFormatException, which is itself an
                // IllegalArgumentException.
                double number1=Double.parseDouble(brokenEntries.get(i-1));
                double number2=Double.parseDouble(brokenEntries.get(i+1));
                if (tmpop.equals("*")) {
                    brokenEntries.set(i-1,""+(number1*number2));
                } else {
                    Double quotient=number1/number2;
                    // Only 0/0 gives NaN and becomes 0; a non-zero number over zero stays as
                    // Infinity.
                    if (Double.isNaN(quotient)) quotient=0.0d;
                    brokenEntries.set(i-1,""+(quotient));
                }
                Log.d(TAG, "solveEquation: found " + tmpop + " in part " + i + " > " +
                        number1 + " " + tmpop + " " + number2 + " = " + brokenEntries.get(i-1));
                // The two removals drop the operator and the right operand, leaving the result at
                // i-1; i-- re-checks that spot, so [2,*,3,*,4] folds to [6.0,*,4] and then [24.0].
                brokenEntries.remove(i);
                brokenEntries.remove(i);
                i--;
            }
        }
        // now need to go through and do the + and -
        for (int i=1;i<brokenEntries.size()-1;i++){
            String tmpop=brokenEntries.get(i);
            if (tmpop.equals("+")||tmpop.equals("-")) {
                int sign1=i-1;
                double number1;
                try {
                    number1=Double.parseDouble(brokenEntries.get(sign1));
                } catch (Exception e){
                    String ErrorMessage="solver: ERROR with formula term " + brokenEntries.get(sign1);
                    throw new IllegalArgumentException((ErrorMessage));
                }
                int sign2=i+1;
                double number2;
                try {
                    number2=Double.parseDouble(brokenEntries.get(sign2));
                } catch (Exception e){
                    String errorMessage="solver: ERROR with formula term " + brokenEntries.get(sign2);
                    throw new IllegalArgumentException(errorMessage);
                }
                if (tmpop.equals("+")){
                    brokenEntries.set(sign1,""+(number1+number2));
                } else {
                    brokenEntries.set(sign1,""+(number1-number2));
                }
                Log.d(TAG, "solveEquation: found " + tmpop + " in part " + i  + " > " +
                        number1 + " " + tmpop + " " + number2 + " = " + brokenEntries.get(sign1));

                brokenEntries.remove(i);
                brokenEntries.remove(i);
                i--;
            }
        }
        try{
            returnValue= Double.parseDouble(brokenEntries.get(0));
        } catch (Exception e) {
            String ErrorMesage="solveEquation: ERROR - no valid terms";
            if (brokenEntries.size()>0){
                ErrorMesage="solveEquation: ERROR WITH TERM - " + brokenEntries.get(0);
            }
            Log.e(TAG, ErrorMesage);
            returnValue=0d;
            throw new IllegalArgumentException(ErrorMesage);
        }
        Log.d(TAG, "SolveEquation:  .......................................");
        Log.d(TAG, "SolveEquation:   " + myEquation + " = " + brokenEntries.get(0));
        return  returnValue;
    }

    // ---------------------------------- BREAK INTO PARTS  ----------------------------------------------------------
    static private ArrayList<String> breakIntoParts(String inPut){
        // Characters gather in word until an operator follows a number, then the number and
        // operator are emitted; partsForLog only feeds the log line.
        ArrayList<String> tmpBroken=new ArrayList<>();
        String word="";
        String partsForLog="";
        for (int i=0;i<inPut.length();i++){
            char mychar=inPut.charAt(i);
            if (mychar=='+' || mychar=='-' || mychar=='*' || mychar=='/'){
                // An operator with no number before it, at the start or right after another
                // operator, becomes the sign of the next number, so "3*-2" splits into [3,*,-2].
                // A sign after an exponent's E stays in its number, as in "5.0E-4".
                if (word.equals("") || ((mychar=='+' || mychar=='-') && word.endsWith("E"))){
                    word=word+mychar;
                } else {
                    partsForLog=partsForLog+"_" + word + "_" + mychar + "_";
                    tmpBroken.add(word);
                    tmpBroken.add("" + mychar);
                    word="";
                }
            } else {
                word=word+mychar;
            }
        }
        if (word!=""){
            partsForLog=partsForLog+ "_" + word + "_";
            // The last number has no operator after it, so it is added once the scan ends.
            tmpBroken.add(word);
        }
        Log.d(TAG, "breakIntoParts: broke up equation to : " + partsForLog);
        return tmpBroken;
    }

}
