/*
 * Draws the PDF column of the general list as a button whose label, colour and action follow the
 * parte's Descargado value. Pressing it runs a Task that shows a save dialog on the FX thread,
 * builds the PDF with PDFCreator, and lets ListadoGeneralController rename an existing file and
 * mark the parte as downloaded, after which the button turns green.
 */
package renratec.programagruposami.Controllers;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.stage.FileChooser;

import renratec.programagruposami.Models.PartesModel;
import renratec.programagruposami.Utils.PDFCreator;

class PdfButtonCell extends TableCell<PartesModel, Integer> {
    /**
     * One button per cell, reused each time the cell is given another row.
     */
    final Button pdfButton = new Button();
    final ListadoGeneralController listadoGeneralController;

    PdfButtonCell(ListadoGeneralController listadoGeneralController) {
        this.listadoGeneralController = listadoGeneralController;
    }

    // item: 0 = PDF pendiente, 1 = ya descargado, 2 = sin medición
    @Override
    public void updateItem(Integer item, boolean empty) {
        super.updateItem(item, empty);

        if (item == null || empty) {
            setGraphic(null);
            return;
        }

        // getIndex() points into the table's current items, the sorted and filtered view, so it
        // matches the row this cell shows.
        PartesModel parte = getTableView().getItems().get(getIndex());
        int idParte = parte.getIdParte();
        // For example, company X with claim 123 suggests "X_123.pdf".
        String nombreArchivo = parte.getCompania() + "_" + parte.getSiniestro() + ".pdf";

        if (item == 0) {
            pdfButton.setText(" Generar PDF ");
            pdfButton.setStyle("-fx-background-color: tomato;");
            pdfButton.setOnAction(event -> {
                generarPDF(nombreArchivo, idParte);
            });
            pdfButton.setDisable(false);
        } else if (item == 1) {
            pdfButton.setText(" Descargado ");
            pdfButton.setStyle("-fx-background-color: lightGreen;");
            pdfButton.setOnAction(event -> {
                // A downloaded PDF can still be generated again, and the file is renamed if it
                // already exists.
                generarPDF(nombreArchivo, idParte);
            });
            pdfButton.setDisable(false);
        } else if (item == 2) {
            pdfButton.setText(" No existe  ");
            pdfButton.setStyle("-fx-background-color: gray;");
            // No action is set, so the button stays disabled until the value changes.
            pdfButton.setDisable(true);
        }

        setGraphic(pdfButton);
    }

    private void generarPDF(String nombreArchivo, int idParte) {
        // The button is disabled at once, so a second press cannot start another task.
        pdfButton.setDisable(true);
        pdfButton.setText("Generando...");
        pdfButton.setStyle("-fx-background-color: #ADD8E6;");

        Task<Void> task = new Task<>() {
            @Override
            protected Void call() throws Exception {
                // A FileChooser must be shown on the FX thread, so call() posts the dialog and
                // waits until the PDF is written, has failed or the dialog was cancelled.
                Exception[] error = {null};
                CountDownLatch terminado = new CountDownLatch(1);
                Platform.runLater(() -> {
                    try {
                    FileChooser fileChooser = new FileChooser();
                    fileChooser.setTitle("Guardar PDF");
                    fileChooser.setInitialFileName(nombreArchivo);
                    fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Archivos PDF", "*.pdf"));
                    File archivoDestino = fileChooser.showSaveDialog(pdfButton.getScene().getWindow());

                    if (archivoDestino != null) {
                        try {
                            File archivoFinal = listadoGeneralController.gestionarNombreArchivo(archivoDestino);

                            PDFCreator.CrearPDF(archivoFinal.getAbsolutePath(), idParte);

                            listadoGeneralController.actualizarEstadoPdfDescargado(idParte);
                        } catch (Exception e) {
                            e.printStackTrace();
                            error[0] = e;
                        }
                    } else {
                        // Calling cancel() here moves the task to cancelled, so succeeded() does
                        // not run even though call() then returns normally.
                        cancel();
                    }
                    } finally {
                        terminado.countDown();
                    }
                });
                // Blocks the task thread until the FX thread has finished the dialog and the PDF
                // work.
                terminado.await();
                if (error[0] != null) {
                    throw error[0];
                }
                return null;
            }

            @Override
            protected void cancelled() {
                // With no file chosen the button goes back to the state it had.
                updateItem(getItem(), isEmpty());
            }

            @Override
            protected void succeeded() {
                // Sets the model to 1 so a later updateItem keeps the green state.
                PartesModel parteActualizado = getTableView().getItems().get(getIndex());
                parteActualizado.setDescargado(1);

                pdfButton.setText(" Descargado ");
                pdfButton.setStyle("-fx-background-color: lightGreen;");
                pdfButton.setDisable(false);
            }

            @Override
            protected void failed() {
                // The button stays disabled after an error until the cell is updated again.
                pdfButton.setText(" Error ");
                pdfButton.setStyle("-fx-background-color: red;");
            }
        };

        new Thread(task).start();
    }
}
