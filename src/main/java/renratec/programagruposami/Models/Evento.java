/*
 * Declares an empty public class with no fields or methods.
 */
package renratec.programagruposami.Models;

public class Evento {
}
