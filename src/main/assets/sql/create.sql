-- Schema of the app's database, run statement by statement on first open.

CREATE TABLE ejercicios (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    nombre TEXT NOT NULL,
    descripcion TEXT,
    idGrupoMuscular INTEGER,
    idTipoEjercicio INTEGER NOT NULL,
    creadoPorUsuario INTEGER DEFAULT 0,
    eliminado INTEGER DEFAULT 0
);

CREATE TABLE musculosEnEjercicio (
    idEjercicio INTEGER NOT NULL,
    idMusculo INTEGER NOT NULL
);

CREATE TABLE alimentos (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    nombre TEXT NOT NULL,
    proteinasKg REAL,
    proteinasLbs REAL,
    carbohidratosKg REAL,
    carbohidratosLbs REAL,
    grasasKg REAL,
    grasasLbs REAL,
    caloriasKg REAL,
    caloriasLbs REAL,
    descripcion TEXT,
    creadoPorUsuario INTEGER DEFAULT 0,
    eliminado INTEGER DEFAULT 0
);

CREATE TABLE rutinas (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    nombre TEXT,
    esPlantilla INTEGER DEFAULT 0,
    fecha INTEGER
);

CREATE TABLE ejerciciosRutina (
    idRutina INTEGER NOT NULL,
    idEjercicio INTEGER NOT NULL,
    numSetsProg INTEGER,
    repeticionesProg TEXT,
    pesoProgKg TEXT,
    pesoProgLbs TEXT,
    tiempoProg INTEGER,
    repeticionesReal TEXT,
    pesoRealKg TEXT,
    pesoRealLbs TEXT,
    tiempoReal INTEGER
);

CREATE TABLE menus (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    nombre TEXT,
    esPlantilla INTEGER DEFAULT 0,
    fecha INTEGER
);

CREATE TABLE comidas (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    idMenu INTEGER NOT NULL,
    hora INTEGER
);

CREATE TABLE alimentosEnComida (
    idComida INTEGER NOT NULL,
    idAlimento INTEGER NOT NULL,
    cantidadProgKg INTEGER,
    cantidadProgLbs REAL,
    cantidadRealKg INTEGER,
    cantidadRealLbs REAL
);

CREATE TABLE medidas (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    fecha INTEGER,
    alturaCm REAL, alturaIn REAL,
    pesoKg REAL, pesoLbs REAL,
    grasaCorporal REAL,
    pechoCm REAL, pechoIn REAL,
    brazosCm REAL, brazosIn REAL,
    hombrosCm REAL, hombrosIn REAL,
    cinturaCm REAL, cinturaIn REAL,
    caderaCm REAL, caderaIn REAL,
    antebrazoCm REAL, antebrazoIn REAL,
    cuelloCm REAL, cuelloIn REAL,
    musloCm REAL, musloIn REAL,
    gemeloCm REAL, gemeloIn REAL,
    esTarget INTEGER DEFAULT 0
);

CREATE TABLE ejerciciosEsporadicos (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    idEjercicio INTEGER NOT NULL,
    fecha INTEGER,
    numSets INTEGER,
    repeticiones TEXT,
    pesoKg TEXT,
    pesoLbs TEXT,
    tiempo INTEGER
);

CREATE TABLE alimentosEsporadicos (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    idAlimento INTEGER NOT NULL,
    fecha INTEGER,
    cantidadKg INTEGER,
    cantidadLbs REAL
);
