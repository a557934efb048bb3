/*
 * Empty layer between NumberCharTable and DoubleParser, adding no members.
 */
package numeric.parse;

public abstract class NumberParserBase extends NumberCharTable {

   public NumberParserBase() {
   }

}
