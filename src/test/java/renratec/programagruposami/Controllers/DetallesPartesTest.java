/*
 * UI tests for the details window of job 1, loaded with a DetallesPartesController for that id on
 * freshly reset sample data. Helpers find table rows by index, buttons inside a row by their text,
 * and popup fields by their position in the root's children, so the order of controls in those
 * popups is relied on. Each test edits through the window and confirms the change with a database
 * query. Popups left open are closed after every test.
 */
package renratec.programagruposami.Controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

import renratec.programagruposami.BaseDatosPrueba;

/**
 * Detalles del parte 1 de los datos de muestra (cliente 1, direcciones 1 y 5, contactos 1
 * y 2, encargos 1 y 2 con los cristales 1 y 2), cargado como lo abre el listado general.
 */
@ExtendWith(ApplicationExtension.class)
class DetallesPartesTest {

    /**
     * The database is reset first, because the controller reads job 1 while the FXML loads.
     */
    @Start
    void start(Stage stage) throws Exception {
        BaseDatosPrueba.reiniciar();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/DetallesPartes.fxml"));
        fxmlLoader.setController(new DetallesPartesController(1));
        stage.setScene(new Scene(fxmlLoader.load()));
        stage.show();
    }

    @AfterEach
    void cerrar() throws Exception {
        // Closes every stage, popups included, so a window title looked up in one test cannot
        // match a leftover from another.
        FxToolkit.cleanupStages();
    }

    private TableView<?> tabla(FxRobot robot, String id) {
        return robot.lookup(id).queryAs(TableView.class);
    }

    private TableRow<?> fila(FxRobot robot, String tabla, int fila) {
        // Row cells are reused, so the match is on the cell's item index, not its position in the
        // scene. query throws if that row is not rendered.
        return robot.lookup(tabla + " .table-row-cell").match((TableRow<?> r) -> r.getIndex() == fila).query();
    }

    private Button boton(FxRobot robot, String tabla, int fila, String texto) {
        return robot.from(fila(robot, tabla, fila)).lookup(texto).queryButton();
    }

    /** Los controles de la ventana emergente con ese titulo, en su orden. */
    private List<Node> ventana(FxRobot robot, String titulo) {
        // Callers index this list: for addresses, positions 0 to 2 are the fields and 3 is the
        // save button.
        return robot.window(titulo).getScene().getRoot().getChildrenUnmodifiable();
    }

    private void escribir(FxRobot robot, Node campo, String texto) {
        // Sets the text on the FX thread instead of typing, so no focus or click is needed.
        robot.interact(() -> ((TextField) campo).setText(texto));
    }

    /** Pulsa en el dialogo abierto el boton con ese texto. */
    private void responder(FxRobot robot, String texto) {
        DialogPane dialogo = robot.lookup(".dialog-pane").queryAs(DialogPane.class);
        // orElseThrow fails the test if the dialog has no button with that text.
        ButtonType tipo = dialogo.getButtonTypes().stream().filter(b -> b.getText().equals(texto)).findFirst().orElseThrow();
        robot.clickOn(dialogo.lookupButton(tipo));
    }

    @Test
    void guardaElParte(FxRobot robot) throws Exception {
        TextField compania = robot.lookup("#textFieldCompania").queryAs(TextField.class);
        assertEquals("Seguros Norte", compania.getText());
        assertEquals("SN-1001", robot.lookup("#textFieldSiniestro").queryAs(TextField.class).getText());
        escribir(robot, compania, "Seguros Sur");
        robot.interact(() -> robot.lookup("#textAreaComentario").queryAs(TextArea.class).setText("Llamar antes"));
        robot.clickOn("#guardarDatosParte");
        assertEquals("Seguros Sur", BaseDatosPrueba.valor("SELECT Compania FROM Partes WHERE IdParte = 1"));
        // Only the company and comment change. The claim and IdDireccion 1 must survive the save.
        assertEquals("SN-1001 Llamar antes 1", BaseDatosPrueba.valor("SELECT CONCAT(Siniestro, ' ', Comentario, ' ', IdDireccion) FROM Partes WHERE IdParte = 1"));
    }

    @Test
    void guardaElCliente(FxRobot robot) throws Exception {
        TextField nombre = robot.lookup("#nombreClienteField").queryAs(TextField.class);
        assertEquals("Ana", nombre.getText());
        assertEquals("Martínez Pérez", robot.lookup("#apellidosClienteField").queryAs(TextField.class).getText());
        escribir(robot, nombre, "Ana María");
        escribir(robot, robot.lookup("#razonSocialClienteField").query(), "Bar Ana");
        robot.clickOn("#guardarDatosCliente");
        // CONCAT_WS skips NULL columns, so a missing surname would still yield a short string
        // rather than NULL.
        assertEquals("Ana María Martínez Pérez Bar Ana", BaseDatosPrueba.valor("SELECT CONCAT_WS(' ', Nombre, Apellidos, RazonSocial) FROM Clientes WHERE IdCliente = 1"));
    }

    @Test
    void direccionesSeAnadenEditanMarcanYBorran(FxRobot robot) throws Exception {
        assertEquals(2, tabla(robot, "#tablaDirecciones").getItems().size());
        // Row 0 is the job's main address, so its Principal button is disabled.
        assertTrue(boton(robot, "#tablaDirecciones", 0, "Principal").isDisabled());
        assertFalse(boton(robot, "#tablaDirecciones", 1, "Principal").isDisabled());

        robot.clickOn("#buttonNuevaDireccion");
        List<Node> campos = ventana(robot, "Agregar Nueva Dirección");
        escribir(robot, campos.get(0), "Calle Nueva 1");
        escribir(robot, campos.get(1), "28003");
        escribir(robot, campos.get(2), "Madrid");
        robot.clickOn(campos.get(3));
        assertEquals(3, tabla(robot, "#tablaDirecciones").getItems().size());
        // The new address gets id 6 and belongs to client 1.
        assertEquals("1 28003 Madrid", BaseDatosPrueba.valor("SELECT CONCAT_WS(' ', IdCliente, CodigoPostal, Poblacion) FROM Direcciones WHERE IdDireccion = 6"));

        robot.clickOn(boton(robot, "#tablaDirecciones", 2, "Editar"));
        campos = ventana(robot, "Modificar Dirección");
        escribir(robot, campos.get(0), "Calle Nueva 2");
        robot.clickOn(campos.get(3));
        assertEquals("Calle Nueva 2", BaseDatosPrueba.valor("SELECT Direccion FROM Direcciones WHERE IdDireccion = 6"));

        robot.clickOn(boton(robot, "#tablaDirecciones", 2, "Principal"));
        // Marking an address as main writes its id into Partes.IdDireccion and moves the disabled
        // button to that row.
        assertEquals("6", BaseDatosPrueba.valor("SELECT IdDireccion FROM Partes WHERE IdParte = 1"));
        assertFalse(boton(robot, "#tablaDirecciones", 0, "Principal").isDisabled());
        assertTrue(boton(robot, "#tablaDirecciones", 2, "Principal").isDisabled());

        // Borrar la principal deja el parte sin direccion principal; "No" no borra nada.
        robot.clickOn(boton(robot, "#tablaDirecciones", 2, "Eliminar"));
        responder(robot, "No");
        assertEquals(3, tabla(robot, "#tablaDirecciones").getItems().size());
        robot.clickOn(boton(robot, "#tablaDirecciones", 2, "Eliminar"));
        responder(robot, "Sí");
        assertEquals(2, tabla(robot, "#tablaDirecciones").getItems().size());
        assertNull(BaseDatosPrueba.valor("SELECT 1 FROM Direcciones WHERE IdDireccion = 6"));
        // Deleting the main address leaves Partes.IdDireccion at 0.
        assertEquals("0", BaseDatosPrueba.valor("SELECT IdDireccion FROM Partes WHERE IdParte = 1"));
    }

    @Test
    void contactosSeAnadenEditanMarcanYBorran(FxRobot robot) throws Exception {
        assertEquals(2, tabla(robot, "#tablaContactos").getItems().size());
        assertTrue(boton(robot, "#tablaContactos", 0, "Principal").isDisabled());

        // Sin valor no se guarda y la ventana sigue abierta.
        robot.clickOn("#buttonNuevoContacto");
        List<Node> campos = ventana(robot, "Añadir Nuevo Contacto");
        // Saving with no value must keep the popup open and write nothing.
        robot.clickOn(campos.get(3));
        assertTrue(campos.get(3).getScene().getWindow().isShowing());
        // Unchecked cast: position 0 of the contact popup is expected to be a ComboBox of strings.
        robot.interact(() -> ((ComboBox<String>) campos.get(0)).setValue("Email"));
        escribir(robot, campos.get(1), "ana@trabajo.es");
        robot.clickOn(campos.get(3));
        // The new contact gets id 6 for client 1 and is not main (Principal 0).
        assertEquals("1 Email ana@trabajo.es 0", BaseDatosPrueba.valor("SELECT CONCAT_WS(' ', IdCliente, Tipo, Valor, Principal) FROM Contactos WHERE IdContacto = 6"));

        robot.clickOn(boton(robot, "#tablaContactos", 2, "Editar"));
        List<Node> edicion = ventana(robot, "Modificar Contacto");
        escribir(robot, edicion.get(1), "ana@casa.es");
        // Position 2 of the edit popup toggles the main flag, which the next query sees as
        // Principal 1.
        robot.clickOn(edicion.get(2));
        robot.clickOn(edicion.get(3));
        assertEquals("ana@casa.es 1", BaseDatosPrueba.valor("SELECT CONCAT_WS(' ', Valor, Principal) FROM Contactos WHERE IdContacto = 6"));

        // Marcar uno como principal desmarca los demas del cliente.
        robot.clickOn(boton(robot, "#tablaContactos", 1, "Principal"));
        // Only contact 2 must remain main after its button is pressed, so contact 6 loses the
        // flag.
        assertEquals("2", BaseDatosPrueba.valor("SELECT GROUP_CONCAT(IdContacto) FROM Contactos WHERE IdCliente = 1 AND Principal"));
        assertTrue(boton(robot, "#tablaContactos", 1, "Principal").isDisabled());
        assertFalse(boton(robot, "#tablaContactos", 0, "Principal").isDisabled());

        robot.clickOn(boton(robot, "#tablaContactos", 2, "Eliminar"));
        responder(robot, "Sí");
        assertEquals(2, tabla(robot, "#tablaContactos").getItems().size());
        assertNull(BaseDatosPrueba.valor("SELECT 1 FROM Contactos WHERE IdContacto = 6"));
    }

    @Test
    void estadosConElTrabajador(FxRobot robot) {
        TableView<?> estados = tabla(robot, "#tablaEstados");
        assertEquals(2, estados.getItems().size());
        // Column 0 holds the state name and column 2 the worker's full name, in the order the
        // states were created.
        assertEquals("Medir", estados.getColumns().get(0).getCellData(0));
        assertEquals("Medido", estados.getColumns().get(0).getCellData(1));
        assertEquals("Juan López Díaz", estados.getColumns().get(2).getCellData(1));
    }

    @Test
    void historialDeAsignaciones(FxRobot robot) {
        TableView<?> asignaciones = tabla(robot, "#tablaAsignaciones");
        assertEquals(1, asignaciones.getItems().size());
        assertEquals("Juan López Díaz", asignaciones.getColumns().get(0).getCellData(0));
        // The date is shown as text in this exact format.
        assertEquals("2026-11-02 09:30:00", asignaciones.getColumns().get(1).getCellData(0));
    }

    @Test
    void encargosSeAnadenEditanBorranYAbrenSuCristal(FxRobot robot) throws Exception {
        TableView<?> encargos = tabla(robot, "#tablaEncargos");
        // Column 1 combines the linked glass's break, material, type, frame and position.
        assertEquals("Rotura total Climalit Ventana Aluminio Salón", encargos.getColumns().get(1).getCellData(0));

        robot.clickOn("#nuevoEncargo");
        List<Node> campos = ventana(robot, "Añadir Nuevo Encargo");
        escribir(robot, campos.get(0), "Cristal del baño");
        robot.clickOn(campos.get(1));
        assertEquals(3, encargos.getItems().size());
        // An order without a glass shows this placeholder and hides its Detalles button.
        assertEquals("- Sin Realizar -", encargos.getColumns().get(1).getCellData(2));
        assertFalse(boton(robot, "#tablaEncargos", 2, "Detalles").isVisible());

        robot.clickOn(boton(robot, "#tablaEncargos", 2, "Editar"));
        campos = ventana(robot, "Modificar Encargo");
        escribir(robot, campos.get(0), "Cristal del aseo");
        robot.clickOn(campos.get(1));
        // The new order gets id 5 and is linked to job 1.
        assertEquals("1 Cristal del aseo", BaseDatosPrueba.valor("SELECT CONCAT_WS(' ', IdParte, Descripcion) FROM Encargos WHERE IdEncargo = 5"));

        robot.clickOn(boton(robot, "#tablaEncargos", 2, "Eliminar"));
        responder(robot, ButtonType.OK.getText());
        assertEquals(2, encargos.getItems().size());
        assertNull(BaseDatosPrueba.valor("SELECT 1 FROM Encargos WHERE IdEncargo = 5"));

        // Un encargo con cristal no se borra.
        robot.clickOn(boton(robot, "#tablaEncargos", 0, "Eliminar"));
        // Order 1 has a glass, so the dialog only informs and the row stays.
        assertTrue(robot.lookup(".dialog-pane").queryAs(DialogPane.class).getContentText().contains("cristal asociado"));
        responder(robot, ButtonType.OK.getText());
        assertEquals("1", BaseDatosPrueba.valor("SELECT COUNT(*) FROM Encargos WHERE IdEncargo = 1"));

        // Detalles y el doble clic abren el cristal del encargo.
        robot.clickOn(boton(robot, "#tablaEncargos", 0, "Detalles"));
        TextField rotura = robot.lookup("#roturaField").queryAs(TextField.class);
        assertEquals("Rotura total", rotura.getText());
        // The first glass window is hidden before the double click, so the next lookup finds the
        // second glass's field ("Fisura").
        robot.interact(() -> rotura.getScene().getWindow().hide());
        robot.doubleClickOn(fila(robot, "#tablaEncargos", 1), MouseButton.PRIMARY);
        assertEquals("Fisura", robot.lookup("#roturaField").queryAs(TextField.class).getText());
    }
}
