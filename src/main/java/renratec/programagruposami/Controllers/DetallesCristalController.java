/*
 * Shows one glass record from the database in a read-only JavaFX form, together with a gallery of
 * its photos, and lets the user upload new photos and download all existing ones to a local
 * folder. On startup, initialize loads the Cristales row into the fields and the Imagenes rows
 * into a list of http URLs built on DBHelper.SERVIDOR, then wires the buttons. The field cristal,
 * set while loading the row, supplies the id used by upload and download, so those actions rely on
 * the row having been found. The gallery shares imagePaths and currentImageIndex between
 * displayImage and the two navigation handlers. Each database method opens its own connection from
 * DBHelper and closes it in a finally block.
 */
package renratec.programagruposami.Controllers;

import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

import renratec.programagruposami.Models.CristalesModel;
import renratec.programagruposami.Utils.DBHelper;

/**
 * The only constructor takes arguments, so an FXMLLoader cannot create this controller by itself;
 * the instance must be handed to the loader before the FXML is loaded.
 */
public class DetallesCristalController {
    @FXML private TextField roturaField;
    @FXML private TextField materialField;
    @FXML private TextField tipoField;
    @FXML private TextField construccionField;
    @FXML private TextField posicionField;
    @FXML private TextArea desperfectosArea;
    @FXML private TextField cantidadField;
    @FXML private TextField modeloAField;
    @FXML private TextField camaraField;
    @FXML private TextField palilleriaField;
    @FXML private TextField modeloBField;
    @FXML private TextField luzAltoField;
    @FXML private TextField luzAnchoField;
    @FXML private TextField espatulaAltoField;
    @FXML private TextField espatulaAnchoField;
    @FXML private TextField ofertadaAltoField;
    @FXML private TextField ofertadaAnchoField;
    @FXML private TextField formuladaAltoField;
    @FXML private TextField formuladaAnchoField;
    @FXML private TextField modificadaAltoField;
    @FXML private TextField modificadaAnchoField;
    @FXML private TextField selladoField;
    @FXML private TextArea manufacturaAField;
    @FXML private TextArea manufacturaBField;
    @FXML private TextArea observacionesField;
    @FXML private CheckBox restosCheckBox;
    @FXML private CheckBox recogidoCheckBox;
    @FXML private TextField recuperacionField;
    @FXML private ImageView imageView;
    @FXML private Button btnAnterior;
    @FXML private Button btnSiguiente;
    @FXML private Button botonDescargarFotos;
    @FXML private Button btnSubirFoto;

    /**
     * Key used to read both the Cristales row and the gallery rows in Imagenes.
     */
    private final int idCristal;
    /**
     * Used together with siniestro only to build the names of downloaded files.
     */
    private final String compania;
    private final String siniestro;
    /**
     * Holds full http URLs rather than the stored routes; it is rebuilt as a new list on each
     * cargarImagenes call.
     */
    private List<String> imagePaths;
    /**
     * Index into imagePaths; the navigation handlers keep it between 0 and size minus 1 whenever
     * the list is not empty.
     */
    private int currentImageIndex = 0;
    /**
     * Stays null until cargarDatosCristal finds a matching row; guardarFoto and descargarFotos
     * read the id from it rather than from idCristal.
     */
    private CristalesModel cristal;

    public DetallesCristalController(int idCristal, String compania, String siniestro) {
        this.idCristal = idCristal;
        this.compania = compania;
        this.siniestro = siniestro;
    }

    public void initialize() throws SQLException {
        cargarDatosCristal();
        cargarImagenes();
        configurarBotonDescargarFotos();
        configurarBotonSubirFoto(); // Configurar el botón de subir foto
    }

    private void configurarBotonSubirFoto() {
        btnSubirFoto.setOnAction(event -> subirFoto());
    }

    /**
     * Runs three modal steps in order: photo type, category, then the file; cancelling at any step
     * ends the upload without copying or writing anything.
     */
    private void subirFoto() {
        // Ventana de selección del tipo de foto
        List<String> opcionesTipo = List.of("Medición", "Instalación");
        ChoiceDialog<String> dialogoTipo = new ChoiceDialog<>("Medición", opcionesTipo);
        dialogoTipo.setTitle("Tipo de Foto");
        dialogoTipo.setHeaderText("Selecciona el tipo de la foto");
        dialogoTipo.setContentText("Tipo:");

        Optional<String> resultadoTipo = dialogoTipo.showAndWait();
        if (resultadoTipo.isEmpty()) {
            return; // Si se cancela, no continuar
        }

        String tipoSeleccionado = resultadoTipo.get();

        // Ventana de selección de la categoría
        List<String> opcionesCategoria = List.of("Cerca", "Lejos", "Intermedia", "Complementaria", "Campo Libre");
        ChoiceDialog<String> dialogoCategoria = new ChoiceDialog<>("Cerca", opcionesCategoria);
        dialogoCategoria.setTitle("Categoría de la Foto");
        dialogoCategoria.setHeaderText("Selecciona la categoría de la foto");
        dialogoCategoria.setContentText("Categoría:");

        Optional<String> resultadoCategoria = dialogoCategoria.showAndWait();
        if (resultadoCategoria.isEmpty()) {
            return; // Si se cancela, no continuar
        }

        String categoriaSeleccionada = resultadoCategoria.get();

        // Ventana de selección de archivo
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Selecciona la imagen");
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Imágenes", "*.png", "*.jpg", "*.jpeg", "*.gif")
        );

        // showOpenDialog returns null when the user closes the chooser, which skips the copy.
        File archivoSeleccionado = fileChooser.showOpenDialog(btnSubirFoto.getScene().getWindow());
        if (archivoSeleccionado != null) {
            // Copiar la imagen y registrarla en la base de datos
            try {
                guardarFoto(archivoSeleccionado, tipoSeleccionado, categoriaSeleccionada);
            } catch (IOException e) {
                e.printStackTrace();
                // Only IOException from the copy reaches this alert; database errors are reported
                // inside guardarFoto.
                mostrarAlerta("Error", "No se pudo subir la foto", Alert.AlertType.ERROR);
            }
        }
    }

    /**
     * Copies the chosen file into a directory relative to the process working directory, under a
     * name that does not clash with existing files, and then records its path and category in
     * Imagenes for the current cristal. The tipo argument is received but only categoria is
     * written to the row.
     */
    private void guardarFoto(File archivo, String tipo, String categoria) throws IOException {
        // Directorio local (relativo) donde se guardan las imágenes
        String directorioDestino = "GrupoSami/Cristales/Imagenes/";

        // Verificar si el directorio existe, si no, lo creamos
        File dir = new File(directorioDestino);
        if (!dir.exists()) {
            dir.mkdirs(); // Crea el directorio si no existe
        }

        // Nombre del archivo
        String nombreArchivo = archivo.getName();

        // Crear el archivo de destino (copiarlo a la ubicación deseada)
        File archivoDestino = new File(dir, nombreArchivo);

        // Comprobar si el archivo ya existe y añadir sufijo si es necesario
        archivoDestino = comprobarYRenombrarArchivo(archivoDestino);

        // Copiar el archivo seleccionado al nuevo directorio
        Files.copy(archivo.toPath(), archivoDestino.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // Guardar la ruta del archivo en la base de datos
        Connection connection = DBHelper.getConnection();
        if (connection != null) {
            try {
                // The row links the copied file to the glass through IdCristal; the gallery and
                // downloads find photos only through these rows.
                String query = "INSERT INTO Imagenes (IdCristal, Ruta, Categoria) VALUES (?, ?, ?)";
                PreparedStatement ps = connection.prepareStatement(query);
                ps.setInt(1, cristal.getIdCristal());
                // Stores the local relative path, for example
                // GrupoSami/Cristales/Imagenes/foto(1).jpg when foto.jpg already existed there.
                ps.setString(2, archivoDestino.getPath());  // Aquí estamos guardando la ruta local
                ps.setString(3, categoria);
                ps.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
                // Sin su fila en Imagenes la copia no se vería nunca: se borra y se avisa.
                Files.deleteIfExists(archivoDestino.toPath());
                // This alert is shown from inside the method, so the caller does not also report
                // the failure as an IOException.
                mostrarAlerta("Error", "No se pudo registrar la foto", Alert.AlertType.ERROR);
            } finally {
                try {
                    connection.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Blocks until the user closes the dialog; the header is cleared so only the title and message
     * appear.
     */
    private void mostrarAlerta(String titulo, String mensaje, Alert.AlertType tipoAlerta) {
        Alert alert = new Alert(tipoAlerta);
        alert.setTitle(titulo);
        alert.setHeaderText(null);
        alert.setContentText(mensaje);
        alert.showAndWait();
    }

    // Método para comprobar si ya existe un archivo con el mismo nombre y renombrarlo si es necesario
    private File comprobarYRenombrarArchivo(File archivo) {
        // Splits the name at its last dot. For example, informe.v2.png gives the base informe.v2
        // and the extension .png, so the candidates are informe.v2(1).png, informe.v2(2).png and
        // so on until one does not exist. A name whose only dot is the first character, such as
        // .config, keeps no extension and becomes .config(1). The suffix is always added to the
        // original base, so the counters never stack as in a(1)(2).
        String nombreArchivo = archivo.getName();
        String extension = "";
        int indicePunto = nombreArchivo.lastIndexOf(".");

        // Separar el nombre y la extensión si el archivo tiene extensión
        if (indicePunto > 0) {
            extension = nombreArchivo.substring(indicePunto);
            nombreArchivo = nombreArchivo.substring(0, indicePunto);
        }

        // Comprobar si el archivo ya existe, y si es así, agregar un sufijo numérico
        int contador = 1;
        File archivoNuevo = archivo;
        while (archivoNuevo.exists()) {
            archivoNuevo = new File(archivo.getParent(), nombreArchivo + "(" + contador + ")" + extension);
            contador++;
        }

        return archivoNuevo;
    }

    /**
     * The handler only delegates, so the whole download runs on the JavaFX thread when the button
     * is pressed.
     */
    private void configurarBotonDescargarFotos() {
        botonDescargarFotos.setOnAction(event -> {
            descargarFotos();
        });
    }

    /**
     * Downloads every photo recorded for this cristal into a folder the user picks, then opens
     * that folder. Each file is named from compania, siniestro and the row's category, always with
     * a .jpg extension whatever the source format. Two photos of the same category therefore
     * produce name (1), name (2) and so on. A failed image is printed and skipped, and the loop
     * continues with the next row.
     */
    private void descargarFotos() {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Selecciona la carpeta de destino");
        File selectedDirectory = directoryChooser.showDialog(botonDescargarFotos.getScene().getWindow());

        // A null value means the directory dialog was cancelled, and nothing is queried.
        if (selectedDirectory != null) {
            Connection connection = DBHelper.getConnection();
            if (connection != null) {
                try {
                    // Obtener las rutas de las imágenes de la base de datos
                    String query = "SELECT * FROM Imagenes WHERE IdCristal = ?";
                    PreparedStatement preparedStatement = connection.prepareStatement(query);
                    preparedStatement.setInt(1, cristal.getIdCristal());
                    ResultSet resultSet = preparedStatement.executeQuery();

                    while (resultSet.next()) {
                        String ruta = resultSet.getString("Ruta");
                        String categoria = resultSet.getString("Categoria");

                        // Construir la URL completa de la imagen
                        String urlImagen = "http://" + DBHelper.SERVIDOR + "/" + ruta;

                        // Generar el nombre del archivo
                        String nombreArchivo = compania + " " + siniestro + " " + categoria + ".jpg";
                        // For example, compania C, siniestro S and category Cerca give the file
                        // name C S Cerca.jpg inside the chosen folder.
                        File archivoDestino = new File(selectedDirectory, nombreArchivo);

                        // This try is inside the loop, so an IOException from one image does not
                        // stop the remaining downloads.
                        try {
                            // Resolver el nombre único si ya existe
                            archivoDestino = resolverNombreArchivoUnico(archivoDestino.toPath()).toFile();
                            descargarImagen(urlImagen, archivoDestino);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Abrir la carpeta de destino después de descargar todas las imágenes, en otro
                    // hilo: la llamada de AWT desde el hilo de JavaFX bloquea el programa en Linux.
                    new Thread(() -> abrirCarpeta(selectedDirectory)).start();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        connection.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the path unchanged when it is free. Otherwise it tries base(1).ext, base(2).ext and
     * so on beside it; for example, C S Cerca.jpg becomes C S Cerca(1).jpg. The name must contain
     * a dot, which holds here because the caller always builds names ending in .jpg.
     */
    private Path resolverNombreArchivoUnico(Path archivoDestino) throws IOException {
        if (Files.notExists(archivoDestino)) {
            return archivoDestino; // Si no existe, se usa tal cual
        }

        String nombreBase = archivoDestino.getFileName().toString();
        String nombreSinExtension = nombreBase.substring(0, nombreBase.lastIndexOf('.'));
        String extension = nombreBase.substring(nombreBase.lastIndexOf('.'));

        int contador = 1;
        while (Files.exists(archivoDestino)) {
            String nuevoNombre = nombreSinExtension + "(" + contador + ")" + extension;
            // resolveSibling keeps the same parent folder and replaces only the file name, so
            // every candidate is built from the unchanged base and extension.
            archivoDestino = archivoDestino.resolveSibling(nuevoNombre);
            contador++;
        }

        return archivoDestino;
    }

    /**
     * Streams the response body to the file in blocks of up to 1024 bytes. The try-with-resources
     * closes both streams whether the copy ends normally or by an exception, and any IOException
     * is passed on to descargarFotos.
     */
    private void descargarImagen(String urlImagen, File archivoDestino) throws IOException {
        URL url = new URL(urlImagen);
        try (BufferedInputStream in = new BufferedInputStream(url.openStream());
             FileOutputStream fileOutputStream = new FileOutputStream(archivoDestino)) {
            byte[] dataBuffer = new byte[1024];
            int bytesRead;
            // read returns -1 only at end of stream, and a read can fill less than the whole
            // buffer, so only bytesRead bytes are written each time.
            while ((bytesRead = in.read(dataBuffer, 0, dataBuffer.length)) != -1) {
                fileOutputStream.write(dataBuffer, 0, bytesRead);
            }
        }
    }

    /**
     * Does nothing when the Desktop API is unavailable, and only prints the error if opening
     * fails.
     */
    private void abrirCarpeta(File directorio) {
        if (Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().open(directorio);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the Cristales row for idCristal into a CristalesModel and copies its values into the
     * form. Numeric values are shown through String.valueOf; a double such as 120 appears as
     * 120.0, and JDBC getDouble and getInt give 0 for SQL NULL. The Restos and Recogido integers
     * drive the check boxes, which are ticked only when the value is exactly 1.
     */
    private void cargarDatosCristal() {
        Connection connection = DBHelper.getConnection();
        if (connection != null) {
            try {
                String query = "SELECT * FROM Cristales WHERE IdCristal = ?";
                PreparedStatement ps = connection.prepareStatement(query);
                ps.setInt(1, idCristal);
                ResultSet rs = ps.executeQuery();

                // When no row matches, the form stays empty and cristal remains null.
                if (rs.next()) {
                    cristal = new CristalesModel(
                            rs.getInt("IdCristal"),
                            rs.getInt("IdEncargo"),
                            rs.getInt("IdParte"),
                            rs.getInt("IdEstado"),
                            rs.getString("Rotura"),
                            rs.getString("Material"),
                            rs.getString("Tipo"),
                            rs.getString("Construccion"),
                            rs.getString("Posicion"),
                            rs.getString("Desperfectos"),
                            rs.getInt("Cantidad"),
                            rs.getString("ModeloA"),
                            rs.getString("Camara"),
                            rs.getString("Palilleria"),
                            rs.getString("ModeloB"),
                            rs.getDouble("LuzAlto"),
                            rs.getDouble("LuzAncho"),
                            rs.getDouble("EspatulaAlto"),
                            rs.getDouble("EspatulaAncho"),
                            rs.getDouble("OfertadaAlto"),
                            rs.getDouble("OfertadaAncho"),
                            rs.getDouble("FormuladaAlto"),
                            rs.getDouble("FormuladaAncho"),
                            rs.getDouble("ModificadaAlto"),
                            rs.getDouble("ModificadaAncho"),
                            rs.getString("Sellado"),
                            rs.getString("ManufacturaA"),
                            rs.getString("ManufacturaB"),
                            rs.getString("Observaciones"),
                            rs.getInt("Restos"),
                            rs.getInt("Recogido")
                    );

                    roturaField.setText(cristal.getRotura());
                    materialField.setText(cristal.getMaterial());
                    tipoField.setText(cristal.getTipo());
                    construccionField.setText(cristal.getConstruccion());
                    posicionField.setText(cristal.getPosicion());
                    desperfectosArea.setText(cristal.getDesperfectos());
                    cantidadField.setText(String.valueOf(cristal.getCantidad()));
                    modeloAField.setText(cristal.getModeloA());
                    camaraField.setText(cristal.getCamara());
                    palilleriaField.setText(cristal.getPalilleria());
                    modeloBField.setText(cristal.getModeloB());
                    luzAltoField.setText(String.valueOf(cristal.getLuzAlto()));
                    luzAnchoField.setText(String.valueOf(cristal.getLuzAncho()));
                    espatulaAltoField.setText(String.valueOf(cristal.getEspatulaAlto()));
                    espatulaAnchoField.setText(String.valueOf(cristal.getEspatulaAncho()));
                    ofertadaAltoField.setText(String.valueOf(cristal.getOfertadaAlto()));
                    ofertadaAnchoField.setText(String.valueOf(cristal.getOfertadaAncho()));
                    formuladaAltoField.setText(String.valueOf(cristal.getFormuladaAlto()));
                    formuladaAnchoField.setText(String.valueOf(cristal.getFormuladaAncho()));
                    modificadaAltoField.setText(String.valueOf(cristal.getModificadaAlto()));
                    modificadaAnchoField.setText(String.valueOf(cristal.getModificadaAncho()));
                    selladoField.setText(cristal.getSellado());
                    manufacturaAField.setText(cristal.getManufacturaA());
                    manufacturaBField.setText(cristal.getManufacturaB());
                    observacionesField.setText(cristal.getObservaciones());
                    restosCheckBox.setSelected(cristal.getRestos() == 1);
                    recogidoCheckBox.setSelected(cristal.getRecogido() == 1);
                    // The recovery value comes from the model and is not one of the columns passed
                    // to the constructor above.
                    recuperacionField.setText(String.valueOf(cristal.getRecuperacion()));
                }
            } catch (SQLException e) {
                // The vendor error code is printed before the stack trace to help identify the
                // database failure.
                System.out.println(e.getErrorCode());
                e.printStackTrace();
            } finally {
                try {
                    connection.close();
                } catch (SQLException e) {
                    System.out.println(e.getErrorCode());
                    e.printStackTrace();
                }
            }
        }
    }

    private void cargarImagenes() {
        imagePaths = new ArrayList<>();
        Connection connection = DBHelper.getConnection();
        if (connection != null) {
            try {
                // Consulta que selecciona solo la columna Ruta
                String query = "SELECT Ruta FROM Imagenes WHERE IdCristal = ?";
                PreparedStatement preparedStatement = connection.prepareStatement(query);
                preparedStatement.setInt(1, idCristal);  // Establece el IdCristal en la consulta
                ResultSet rs = preparedStatement.executeQuery();  // Ejecuta la consulta

                while (rs.next()) {
                    String ruta = "http://" + DBHelper.SERVIDOR + "/" + rs.getString("Ruta");
                    imagePaths.add(ruta);  // Añade la ruta a la lista de imágenes
                }

                // Mostrar la primera imagen
                if (!imagePaths.isEmpty()) {
                    // Only called when the list has at least one entry, so index 0 is valid here.
                    displayImage(currentImageIndex);
                }
            } catch (SQLException e) {
                e.printStackTrace();  // Imprime cualquier error de SQL
            } finally {
                try {
                    connection.close();  // Cierra la conexión
                } catch (SQLException e) {
                    e.printStackTrace();  // Imprime el error si no se puede cerrar la conexión
                }
            }
        }
        // Configurar acciones para los botones de navegación
        btnAnterior.setOnAction(event -> showPreviousImage());
        // The handlers are wired even when no connection was obtained. With an empty list, Next
        // checks 0 < -1, which is false, and Previous checks 0 > 0, which is also false, so
        // neither button changes anything.
        btnSiguiente.setOnAction(event -> showNextImage());
    }

    /**
     * The bounds check makes out-of-range indexes a no-op, leaving the current picture on screen.
     */
    private void displayImage(int index) {
        if (index >= 0 && index < imagePaths.size()) {
            Image image = new Image(imagePaths.get(index));
            imageView.setImage(image);
        }
    }

    /**
     * For example, with three URLs and the index at 0, this does nothing; at 2 it moves to 1 and
     * shows that image.
     */
    private void showPreviousImage() {
        if (currentImageIndex > 0) {
            currentImageIndex--;
            displayImage(currentImageIndex);
        }
    }

    /**
     * Stops at the last entry; with three URLs, pressing at index 2 leaves the index and the
     * picture unchanged.
     */
    private void showNextImage() {
        if (currentImageIndex < imagePaths.size() - 1) {
            currentImageIndex++;
            displayImage(currentImageIndex);
        }
    }

}
