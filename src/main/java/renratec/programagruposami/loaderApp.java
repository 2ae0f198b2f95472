/*
 * Entry point that only hands its arguments to ListadoGeneralController.main.
 */
package renratec.programagruposami;

import renratec.programagruposami.Controllers.ListadoGeneralController;

public class loaderApp {

    public static void main(String[] args) {
        ListadoGeneralController.main(args);
    }

}
