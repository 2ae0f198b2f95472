/*
 * UI tests for the job-assignment window loaded from ListaAsignacion.fxml on reset sample data,
 * with four rows expected. They check that the worker and state combos of job 4 write to the
 * database, that the search box filters rows, and that listing workers does not leave database
 * connections open.
 */
package renratec.programagruposami.Controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

import renratec.programagruposami.BaseDatosPrueba;
import renratec.programagruposami.Models.AsignacionModel;
import renratec.programagruposami.Models.Trabajadores;

/**
 * Ventana Asignar partes, cargada como la abre el botón del listado general.
 */
@ExtendWith(ApplicationExtension.class)
class ListaAsignacionTest {

    @Start
    void start(Stage stage) throws Exception {
        BaseDatosPrueba.reiniciar();
        FXMLLoader fxmlLoader = new FXMLLoader(ListadoAsignacionController.class.getClassLoader().getResource("ListaAsignacion.fxml"));
        stage.setScene(new Scene(fxmlLoader.load()));
        stage.show();
    }

    @Test
    void losCombosGuardanTrabajadorYEstado(FxRobot robot) throws Exception {
        // ListadoGeneralTest.elegir is given the combo's current text and the option to pick. The
        // query then follows Partes.IdAsignacion to a row of the same job to find worker 1.
        ListadoGeneralTest.elegir(robot, " - Sin Asignacion - ", "jlopez");
        assertEquals("1", BaseDatosPrueba.valor("SELECT a.IdTrabajador FROM Partes p JOIN Asignaciones a "
                + "ON a.IdAsignacion = p.IdAsignacion AND a.IdParte = p.IdParte WHERE p.IdParte = 4"));
        ListadoGeneralTest.elegir(robot, " - Sin Estado - ", "Medir");
        // The chosen state must be the row Partes.IdEstado points to for job 4.
        assertEquals("Medir", BaseDatosPrueba.valor("SELECT e.Estado FROM Partes p JOIN Estados e "
                + "ON e.IdEstado = p.IdEstado AND e.IdParte = p.IdParte WHERE p.IdParte = 4"));
    }

    @Test
    void elBuscadorFiltra(FxRobot robot) {
        TableView<AsignacionModel> tabla = robot.lookup("#tablaAsignacion").queryTableView();
        assertEquals(4, tabla.getItems().size());
        // Typing "sevilla" in lower case is expected to leave only AS-3003, so the filter must not
        // depend on case.
        robot.clickOn("#textFieldBuscador").write("sevilla");
        assertEquals(List.of("AS-3003"), tabla.getItems().stream().map(AsignacionModel::getSiniestro).toList());
    }

    @Test
    void listarTrabajadoresNoDejaConexionesAbiertas() throws Exception {
        // Runs without any window. Five calls must not raise the number of db_user connections
        // above the count taken before.
        int antes = BaseDatosPrueba.conexiones();
        for (int i = 0; i < 5; i++) {
            Trabajadores.listadoTrabajadores();
        }
        assertTrue(BaseDatosPrueba.conexiones() <= antes);
    }
}
