-- Sustituto de la app movil de los montadores: datos de muestra de lo que esa app escribe
-- (Trabajadores, Cristales, Mediciones, Imagenes) y de unos partes con sus clientes, para
-- probar el programa. Las fotos y la firma que nombra estan en stubs/fotos/.
-- Vacia las tablas y las vuelve a llenar, asi que sirve tambien para reiniciar las pruebas.
USE GrupoSami;

TRUNCATE Partes; TRUNCATE Clientes; TRUNCATE Direcciones; TRUNCATE Contactos;
TRUNCATE Trabajadores; TRUNCATE Asignaciones; TRUNCATE Estados; TRUNCATE Encargos;
TRUNCATE Cristales; TRUNCATE Imagenes; TRUNCATE Mediciones; TRUNCATE PendientesPartes;

INSERT INTO Trabajadores (IdTrabajador, Usuario, Nombre, Apellidos, activo) VALUES
(1, 'jlopez', 'Juan', 'López Díaz', 1),
(2, 'mgarcia', 'María', 'García Ruiz', 1),
(3, 'pruiz', 'Pedro', 'Ruiz Gil', 0);

INSERT INTO Clientes (IdCliente, Nombre, Apellidos, RazonSocial) VALUES
(1, 'Ana', 'Martínez Pérez', ''),
(2, '', '', 'Comunidad de Propietarios Puerto 12'),
(3, 'Luis', 'Fernández Soto', ''),
(4, 'Carmen', 'Sánchez Vidal', '');

INSERT INTO Direcciones (IdDireccion, IdCliente, Direccion, CodigoPostal, Poblacion) VALUES
(1, 1, 'Calle Mayor 5', '28001', 'Madrid'),
(2, 2, 'Avenida del Puerto 12', '46011', 'Valencia'),
(3, 3, 'Plaza de España 3', '41001', 'Sevilla'),
(4, 4, 'Calle Luna 8', '29001', 'Málaga'),
(5, 1, 'Calle Sol 2', '28002', 'Madrid');

INSERT INTO Contactos (IdContacto, IdCliente, Tipo, Valor, Principal) VALUES
(1, 1, 'Telefono', '600111222', 1),
(2, 1, 'Email', 'ana@example.com', 0),
(3, 2, 'Telefono', '961234567', 1),
(4, 3, 'Telefono', '654321987', 1),
(5, 4, 'Telefono', '699000111', 0);

INSERT INTO Partes (IdParte, IdCliente, IdDireccion, IdAsignacion, IdEstado, Compania, Siniestro, Comentario, FechaAlta) VALUES
(1, 1, 1, 1, 2, 'Seguros Norte', 'SN-1001', 'Ventana del salón rota', '2026-11-02 09:00:00'),
(2, 2, 2, 2, 4, 'Mutua Levante', 'ML-2002', 'Escaparate del portal', '2026-11-04 08:00:00'),
(3, 3, 3, 3, 5, 'Aseguradora Sur', 'AS-3003', 'Trabajo terminado', '2026-11-01 08:00:00'),
(4, 4, 4, 0, 0, 'Seguros Norte', 'SN-4004', '', '2026-11-10 10:00:00');

INSERT INTO Asignaciones (IdAsignacion, IdParte, IdTrabajador, Fecha) VALUES
(1, 1, 1, '2026-11-02 09:30:00'),
(2, 2, 2, '2026-11-04 08:30:00'),
(3, 3, 1, '2026-11-01 09:00:00');

INSERT INTO Estados (IdEstado, IdParte, IdEncargo, IdTrabajador, Estado, Fecha) VALUES
(1, 1, 1, 1, 'Medir', '2026-11-02 10:00:00'),
(2, 1, 1, 1, 'Medido', '2026-11-03 12:00:00'),
(3, 2, 3, 2, 'Medir', '2026-11-04 09:00:00'),
(4, 2, 3, 2, 'Montar', '2026-11-06 11:00:00'),
(5, 3, 0, 1, 'Finalizado', '2026-11-05 17:00:00');

INSERT INTO Encargos (IdEncargo, IdParte, IdCristal, IdEstado, Descripcion) VALUES
(1, 1, 1, 2, 'Vidrio ventana salón'),
(2, 1, 2, 2, 'Vidrio puerta cocina'),
(3, 2, 0, 4, 'Luna escaparate'),
(4, 4, 0, 0, 'Mampara baño');

INSERT INTO Cristales (IdCristal, IdEncargo, IdParte, IdEstado, Rotura, Material, Tipo, Construccion, Posicion, Desperfectos, Cantidad, ModeloA, Camara, Palilleria, ModeloB,
    LuzAlto, LuzAncho, EspatulaAlto, EspatulaAncho, OfertadaAlto, OfertadaAncho, FormuladaAlto, FormuladaAncho, ModificadaAlto, ModificadaAncho,
    Sellado, ManufacturaA, ManufacturaB, Observaciones, Restos, Recogido) VALUES
(1, 1, 1, 2, 'Rotura total', 'Climalit', 'Ventana', 'Aluminio', 'Salón', 'Marco rayado', 1, '4/12/4', '12', 'Sin palillería', 'Incoloro',
    120, 90, 118, 88, 121, 91, 0, 0, 0, 0, 'Silicona', 'Canto pulido', 'Templado', 'Acceso por escalera', 1, 0),
(2, 2, 1, 2, 'Fisura', 'Laminado', 'Puerta', 'Madera', 'Cocina', '', 2, '3+3', '', '', 'Mate',
    200, 70, 198, 68, 0, 0, 0, 0, 0, 0, 'Junquillo', 'Bisel', '', '', 0, 1),
(3, 0, 2, 0, 'Rotura parcial', 'Monolítico', 'Escaparate', 'Acero', 'Portal', '', 1, '10 mm', '', '', '',
    250, 180, 0, 0, 0, 0, 0, 0, 0, 0, '', '', '', 'Medido sin parte de la compañía', 0, 0),
(4, 0, 4, 0, 'Rotura total', 'Templado', 'Mampara', 'Aluminio', 'Baño', '', 1, '6 mm', '', '', '',
    190, 80, 0, 0, 0, 0, 0, 0, 0, 0, '', '', '', '', 0, 0);

INSERT INTO Imagenes (IdImagen, IdCristal, Ruta, Categoria) VALUES
(1, 1, 'stubs/fotos/c1-lejos.jpg', 'Lejos'),
(2, 1, 'stubs/fotos/c1-intermedia.jpg', 'Intermedia'),
(3, 1, 'stubs/fotos/c1-cerca.jpg', 'Cerca'),
(4, 1, 'stubs/fotos/c1-desperfectos.jpg', 'Desperfectos'),
(5, 1, 'stubs/fotos/c1-dibujo.jpg', 'Dibujo'),
(6, 1, 'stubs/fotos/c1-complementaria.jpg', 'Complementaria'),
(7, 2, 'stubs/fotos/c2-lejos.jpg', 'Lejos'),
(8, 2, 'stubs/fotos/c2-cerca.jpg', 'Cerca'),
(9, 3, 'stubs/fotos/c3-lejos.jpg', 'Lejos');

INSERT INTO Mediciones (IdMedicion, IdParte, IdEncargo, IdAsignacion, Firma, Fecha, Conformidad, Estetica, Indemnizacion, Comentario, PdfDescargado) VALUES
(1, 1, 1, 1, 'stubs/fotos/firma1.png', '2026-11-03', 1, 0, 1, 'Medido sin incidencias', 0),
(2, 2, 3, 2, '', '2026-11-06', 0, 1, 0, '', 1);

INSERT INTO PendientesPartes (IdPendiente, IdParte, IdCristal, Motivo, Comentario) VALUES
(1, 2, 3, 'Falta el parte de la compañía', 'Llamar al cliente'),
(2, 4, 4, 'Siniestro sin confirmar', '');
